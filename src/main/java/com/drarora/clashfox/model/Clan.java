/*
 * Holds one clan's profile fields plus five in-memory maps of villages, users, chats, pending
 * requests and archived wars, each keyed by that item's own id or tag. Every method that touches a
 * map locks on that map object itself, so work on different maps from different threads does not
 * block, while the current war is guarded by the instance monitor instead. Methods that return
 * lists build new lists under the lock, most of them sorted, so callers can iterate them after the
 * lock is released. The toFDMap methods flatten the profile, users and villages into plain maps
 * with snake_case keys.
 */
package com.drarora.clashfox.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Clan {

    private static final String TAG = "Clan";

    /**
     * Starting value of badgeUrl for clans built by the short constructors; the full constructor
     * replaces it with whatever argument it gets, null included.
     */
    public static final String DEFAULT_BADGE = "badge_default";

    private long                            clanId;
    /**
     * Text fields start as empty strings so the short constructors leave getters returning
     * non-null values; description is the exception and stays null until set.
     */
    private String                          clanTag                 = "";
    private String                          clanName                = "";
    private String                          description;
    private String                          badgeUrl                = DEFAULT_BADGE;
    private String                          clanLocation            = "";
    private String                          clanType                = "";
    private int                             clanLevel;
    private int                             warWinStreak;
    private int                             warWins;
    private int                             warTies;
    private int                             warLosses;
    private boolean                         isWarLogPublic;
    private int                             clanPoints;
    private int                             requiredTrophies;
    /**
     * Member count supplied from outside; it is not derived from villagesMap, so it can differ
     * from that map's size. toFDMap writes it as total_members.
     */
    private int                             villagesCount;
    private String                          warFrequency            = "";
    /**
     * Current war, read and written only through the synchronized getWar and setWar, which lock
     * this Clan instance rather than any map.
     */
    private War                             war;
    private boolean                         isRegistered            = false;
    private boolean                         isVerified              = false;
    /**
     * Keyed by each village's user tag at the time it was added; adding another village with the
     * same tag replaces the earlier one.
     */
    private HashMap<String, Village>        villagesMap             = new HashMap<String, Village>();
    /**
     * Keyed by user id; a second user with the same id replaces the first.
     */
    private HashMap<Long, User>             usersMap                = new HashMap<Long, User>();
    /**
     * Keyed by the chat's string id.
     */
    private HashMap<String, Chat>           chatsMap                = new HashMap<String, Chat>();
    /**
     * Keyed by request id; countPendingRequest reports its full size regardless of who may see
     * each request.
     */
    private HashMap<Long, PendingRequest>   pendingRequestsMap      = new HashMap<Long, PendingRequest>();
    /**
     * Keyed by war id and separate from war, so archiving or clearing here never changes the
     * current war.
     */
    private HashMap<Long, War>              archivedWarsMap         = new HashMap<Long, War>();

    public Clan() {
    }

    public Clan( long clanId ) {
        this.clanId = clanId;
    }

    public Clan( long clanId, String clanTag ) {
        this.clanId = clanId;
        this.clanTag = clanTag;
    }

    /**
     * Full constructor; war ties, losses, war log visibility, required trophies and war frequency
     * keep their defaults and must be set through setters.
     */
    public Clan( long clanId, String clanTag,
                 String clanName, String description,
                 String badgeUrl, String clanLocation, String clanType,
                 int clanLevel, int clanPoints, int warWinStreak, int warWins, int villagesCount,
                 boolean isRegistered, boolean isVerified ) {
        this.clanId = clanId;
        this.clanTag = clanTag;
        this.clanName = clanName;
        this.description = description;
        this.badgeUrl = badgeUrl;
        this.clanLocation = clanLocation;
        this.clanType = clanType;
        this.clanLevel = clanLevel;
        this.clanPoints = clanPoints;
        this.warWinStreak = warWinStreak;
        this.warWins = warWins;
        this.villagesCount = villagesCount;
        this.isRegistered = isRegistered;
        this.isVerified = isVerified;
    }

    public Clan( String clanTag ) {
        this.clanTag = clanTag;
    }

    /**
     * Stores the war under getWarId(), replacing any archived war with that id; a null war throws
     * before the map changes.
     */
    public void addToArchivedWarMap( War war ) {
        Log.e( TAG, "addToArchivedWarMap : called" );
        synchronized ( archivedWarsMap ) {
            archivedWarsMap.put( war.getWarId(), war );
        }
    }

    /**
     * Replaces any chat already stored under the same chat id.
     */
    public void addToChatsMap( Chat chat ) {
        synchronized ( chatsMap ) {
            Log.e( TAG, "addToChatsMap : called" );
            chatsMap.put( chat.getChatId(), chat );
        }
    }

    /**
     * Replaces any request already stored under the same request id.
     */
    public void addToPendingRequestsMap( PendingRequest pendingRequest ) {
        Log.e( TAG, "addToPendingRequestMap : called" );
        synchronized ( pendingRequestsMap ) {
            pendingRequestsMap.put( pendingRequest.getRequestId(), pendingRequest );
        }
    }

    /**
     * Replaces any user already stored under the same user id.
     */
    public void addToUsersMap( User user ) {
        synchronized ( usersMap ) {
            Log.e( TAG, "addToUsersMap : called" );
            usersMap.put( user.getUserId(), user );
        }
    }

    /**
     * The key is read from the village when added, so a tag changed on the village afterwards no
     * longer matches its key.
     */
    public void addToVillagesMap( Village village ) {
        synchronized ( villagesMap ) {
            Log.e( TAG, "addToVillagesMap : called" );
            this.villagesMap.put( village.getUserTag(), village );
        }
    }

    /**
     * Empties only the archive; the current war held in war is left as it is.
     */
    public void clearArchivedWarsMap() {
        synchronized ( archivedWarsMap ) {
            archivedWarsMap.clear();
        }
    }

    public void clearChatsMap() {
        synchronized ( chatsMap ) {
            chatsMap.clear();
        }
    }

    public void clearPendingRequestsMap() {
        synchronized ( pendingRequestsMap ) {
            pendingRequestsMap.clear();
        }
    }

    public void clearUsersMap() {
        synchronized ( usersMap ) {
            usersMap.clear();
        }
    }

    /**
     * Drops the villages themselves, unlike removeUserFromVillagesMap, which keeps them and only
     * detaches their users.
     */
    public void clearVillagesMap() {
        synchronized ( villagesMap ) {
            villagesMap.clear();
        }
    }

    public int countPendingRequest() {
        synchronized ( pendingRequestsMap ) {
            return pendingRequestsMap.size();
        }
    }

    /**
     * An id that is not stored leaves the map unchanged.
     */
    public void deleteArchivedWarById( long warId ) {
        Log.e( TAG, "deleteArchivedWarById : called" );
        synchronized ( archivedWarsMap ) {
            archivedWarsMap.remove( warId );
        }
    }

    /**
     * An unknown chat id leaves the map unchanged.
     */
    public void deleteChatById( String chatId ) {
        synchronized ( chatsMap ) {
            if ( chatsMap.containsKey( chatId ) )
                chatsMap.remove( chatId );
        }
    }

    public void deletePendingRequestsById( long requestId ) {
        Log.e( TAG, "deleteFromPendingRequestsMap : called" );
        synchronized ( pendingRequestsMap ) {
            pendingRequestsMap.remove( requestId );
        }
    }

    /**
     * Returns null when no archived war has that id.
     */
    public War getArchivedWarById( long warId ) {
        Log.e( TAG, "getArchivedWarById : called" );
        synchronized ( archivedWarsMap ) {
            return archivedWarsMap.get( warId );
        }
    }

    /**
     * Sorts all archived wars by start time, newest first: the comparator returns -1 when lhs
     * started later, so wars starting at 300 and 100 come out as [300, 100]. Collections.sort is
     * stable, so equal start times keep the HashMap's iteration order.
     */
    public List<War> getArchivedWars() {
        synchronized ( archivedWarsMap ) {
            final List<War> wars = new ArrayList<>();
            for ( War val : archivedWarsMap.values() ) {
                wars.add( val );
            }

            Collections.sort( wars, new Comparator<War>() {
                @Override
                public int compare( War lhs, War rhs ) {
                    return lhs.getWarStartTime() > rhs.getWarStartTime() ? -1 :
                           ( lhs.getWarStartTime() < rhs.getWarStartTime() ? 1 : 0);
                }
            } );

            Log.e( TAG, "getArchivedWars : size - " + wars.size() );
            return wars;
        }
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    /**
     * Returns null when no chat has that id.
     */
    public Chat getChatById( String chatId ) {
        synchronized ( chatsMap ) {
            return chatsMap.get( chatId );
        }
    }

    /**
     * Returns every chat sorted by timestamp ascending, oldest first; lhs earlier gives -1, so
     * timestamps 5 and 9 come out as [5, 9].
     */
    public ArrayList<Chat> getChats() {
        synchronized ( chatsMap ) {
            ArrayList<Chat> chats = new ArrayList<>( chatsMap.values() );

            Collections.sort( chats, new Comparator<Chat>() {
                @Override
                public int compare( Chat lhs, Chat rhs ) {
                    return lhs.getTimestamp() < rhs.getTimestamp() ? -1 :
                           ( lhs.getTimestamp() > rhs.getTimestamp() ? 1 : 0);
                }
            });

            return chats;
        }
    }

    /**
     * Returns at most page*5 of the newest chats, oldest first. Example: page 2 with 12 chats
     * sorts them newest first, takes the 10 newest, and the front inserts leave the oldest of
     * those ten at index 0. A page of 0 or less yields an empty list, and a page that covers every
     * chat returns all of them.
     */
    public ArrayList<Chat> getChats(int page) {
        synchronized ( chatsMap ) {
            // Pages are cumulative: page n asks for the newest 5*n chats, not only the slice after
            // page n-1.
            int fetchFactor = page * 5;
            ArrayList<Chat> chats = new ArrayList<>( chatsMap.values() );
            ArrayList<Chat> chatsList = new ArrayList<>();

            // Newest first here, the reverse of getChats(), so the first fetchFactor entries are
            // the most recent chats.
            Collections.sort( chats, new Comparator<Chat>() {
                @Override
                public int compare( Chat lhs, Chat rhs ) {
                    return lhs.getTimestamp() > rhs.getTimestamp() ? -1 :
                           ( lhs.getTimestamp() < rhs.getTimestamp() ? 1 : 0);
                }
            } );

            // Takes the newest chats, inserting at the front so the result ends up oldest first
            if(fetchFactor < chats.size())
            {
                for ( int counter = 0; counter < fetchFactor; counter++ ) {
                    chatsList.add(0, chats.get(counter));
                }
            } else {
                // Fewer chats than requested: all of them are taken and reversed the same way.
                for ( int counter = 0; counter < chats.size(); counter++ ) {
                    chatsList.add(0, chats.get(counter));
                }
            }

            return chatsList;
        }
    }

    public long getClanId() { return clanId; }

    public int getClanLevel() { return clanLevel; }

    public String getClanLocation() { return clanLocation; }

    public String getClanName() {
        return clanName;
    }

    public int getClanPoints() {
        return clanPoints;
    }

    public String getClanTag() {return clanTag;}

    public String getClanType() {
        return clanType;
    }

    public String getDescription() {
        return description;
    }

    public List<Participant> getLastWarParticipants() {
        synchronized ( archivedWarsMap ) {
            List<Participant> participants = new ArrayList<>();
            List<War> wars = new ArrayList<>();

            for ( War val : archivedWarsMap.values() ) {
                wars.add( val );
            }

            Collections.sort( wars, new Comparator<War>() {
                @Override
                public int compare( War lhs, War rhs ) {
                    return lhs.getWarStartTime() > rhs.getWarStartTime() ? -1 :
                           ( lhs.getWarStartTime() < rhs.getWarStartTime() ? 1 : 0);
                }
            } );

            Log.e( TAG, "getArchivedWars : size - " + wars.size() );
            if ( !wars.isEmpty() ) {
                War war = wars.get( 0 );
            }

            return participants;
        }
    }

    /**
     * Returns only the requests the given account may see, sorted newest timestamp first; a null
     * account throws as soon as any request is stored.
     */
    public List<PendingRequest> getPendingRequests(Account chatAccount) {
        synchronized ( pendingRequestsMap ) {
            List<PendingRequest> pREQs = new ArrayList<>();
            for ( PendingRequest eachPReq : pendingRequestsMap.values() ) {
                    // An account with OPTION_CLASH_AUTHORIZED sees every request when its role is
                    // "leader" or "coleader", and none for any other role, even when the spectator
                    // option is also set.
                    if ( chatAccount.isOptionSet( Account.OPTION_CLASH_AUTHORIZED ) ) {
                        if ( chatAccount.getUserRole().equals( "leader" ) || chatAccount.getUserRole().equals( "coleader" ) )
                            pREQs.add( eachPReq );
                    }
                    else if ( chatAccount.isOptionSet( Account.OPTION_CLASH_SPECTATOR ) ) {
                        // Reached only when the authorized option is unset: a spectator sees just
                        // its own requests, matched by user id; an account with neither option
                        // gets an empty list.
                        if ( chatAccount.getUserId() == eachPReq.getUserId() )
                            pREQs.add( eachPReq );
                    }
            }

            Collections.sort( pREQs, new Comparator<PendingRequest>() {
                @Override
                public int compare( PendingRequest lhs, PendingRequest rhs ) {
                    // A later timestamp sorts first, so timestamps 40 and 10 come out as [40, 10].
                    return lhs.getTimestamp() > rhs.getTimestamp() ? -1 :
                            ( lhs.getTimestamp() < rhs.getTimestamp() ? 1 : 0);
                }
            } );

            Log.e( TAG, "getPendingRequests : size - " + pREQs.size() );
            return pREQs;
        }
    }

    public int getRequiredTrophies() {
        return requiredTrophies;
    }

    /**
     * Returns null when no user has that id.
     */
    public User getUserById( long userId ) {
        synchronized ( usersMap ) {
            return usersMap.get( userId );
        }
    }

    /**
     * Unsorted; the order follows HashMap iteration and can change between calls.
     */
    public List<User> getUsers() {
        synchronized ( usersMap ) {
            List<User> users = new ArrayList<User>( usersMap.values() );

            return users;
        }
    }

    /**
     * Keeps villages that have a linked user and whose tag differs from userTag, sorted by
     * trophies, highest first, so 1200 and 900 come out as [1200, 900]. A tag that matches no
     * village excludes nothing.
     */
    public List<Village> getValidVillagesExceptMe( String userTag ) {
        synchronized ( villagesMap ) {
            List<Village> villages = new ArrayList<>();
            for (Village each : villagesMap.values()) {
                // equals is called on the stored village's tag, so a null userTag argument matches
                // no village instead of throwing.
                if ( !each.getUserTag().equals( userTag ) && each.getUser() != null )
                    villages.add( each );
            }

            Collections.sort(villages, new Comparator<Village>() {
                @Override
                public int compare(Village lhs, Village rhs) {
                    return lhs.getTrophies() > rhs.getTrophies() ? -1 :
                            (lhs.getTrophies() < rhs.getTrophies()) ? 1 : 0;
                }
            });

            return villages;
        }
    }

    /**
     * Only villages whose isVerified() is true, highest trophies first.
     */
    public List<Village> getVerifiedVillages() {
        synchronized ( villagesMap ) {
            List<Village> villages = new ArrayList<>();
            for (Village each : villagesMap.values()) {
                if ( each.isVerified() )
                    villages.add( each );
            }

            Collections.sort( villages, new Comparator<Village>() {
                @Override
                public int compare( Village lhs, Village rhs ) {
                    return lhs.getTrophies() > rhs.getTrophies() ? -1 :
                            (lhs.getTrophies() < rhs.getTrophies()) ? 1 : 0;
                }
            });

            return villages;
        }
    }

    /**
     * Returns null when no village has that tag.
     */
    public Village getVillageByTag( String userTag ) {
        synchronized ( villagesMap ) {
            return villagesMap.get( userTag );
        }
    }

    /**
     * All villages, highest trophies first; equal trophy counts keep the HashMap's iteration
     * order.
     */
    public List<Village> getVillages() {
        synchronized ( villagesMap ) {
            ArrayList<Village> villages = new ArrayList<>( villagesMap.values() );

            Collections.sort(villages, new Comparator<Village>() {
                @Override
                public int compare(Village lhs, Village rhs) {
                    return lhs.getTrophies() > rhs.getTrophies() ? -1 : ( lhs.getTrophies() < rhs.getTrophies() ) ? 1 : 0;
                }
            });

            return villages;
        }
    }

    public int getVillagesCount() { return villagesCount; }

    /**
     * A snapshot of the tags in HashMap order; later adds or removals do not change the returned
     * list.
     */
    public List<String> getVillagesKeys() {
        synchronized ( villagesMap ) {
            return new ArrayList<String>( villagesMap.keySet() );
        }
    }

    public synchronized War getWar() {
        return war;
    }

    public String getWarFrequency() {
        return warFrequency;
    }

    public int getWarLosses() {
        return warLosses;
    }

    public int getWarTies() {
        return warTies;
    }

    public int getWarWinStreak() {
        return warWinStreak;
    }

    public int getWarWins() {
        return warWins;
    }

    /**
     * Collects users whose role is not "spectator" and who lack a verified village, sorted by user
     * id descending, so ids 42 and 7 come out as [42, 7]. It locks usersMap and then villagesMap
     * inside it, and any code that takes both locks must take them in this same order to avoid
     * deadlock.
     */
    public List<User> getZombieUsers() {
        synchronized ( usersMap ) {
            ArrayList<User> zombies = new ArrayList<>();

            for ( User user : usersMap.values() ) {
                if ( !user.getUserRole().equals( "spectator" ) ) {
                    String userTag = user.getUserTag();

                    synchronized ( villagesMap ) {
                        // A user counts as a zombie when no village is stored under their tag, or
                        // when the stored village is not verified; only a verified village under
                        // that exact tag excludes them.
                        if ( !( villagesMap.containsKey(userTag) && villagesMap.get(userTag).isVerified() ) )
                            zombies.add(user);
                    }
                }
            }

            Collections.sort( zombies, new Comparator<User>() {
                @Override
                public int compare( User lhs, User rhs ) {
                    return lhs.getUserId() > rhs.getUserId() ? -1 :
                           ( lhs.getUserId() < rhs.getUserId()) ? 1 : 0;
                }
            });

            return zombies;
        }

    }

    /**
     * Checks only that the tag is a key, not whether the village is verified or linked to a user.
     */
    public boolean hasVillage( String userTag ) {
        synchronized (villagesMap) {
            if (villagesMap.containsKey(userTag))
                return true;
            else
                return false;
        }
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public boolean isWarLogPublic() {
        return isWarLogPublic;
    }

    public void removeFromUsersMap( long userId ) {
        synchronized ( usersMap ) {
            usersMap.remove( userId );
        }
    }

    /**
     * Keeps every village but calls setUser(null) and clearClaimedUsersMap on each one; the map
     * keys and the set of villages stay the same.
     */
    public void removeUserFromVillagesMap() {
        synchronized ( villagesMap ) {
            Set<Map.Entry<String, Village>> entrySet = villagesMap.entrySet();
            for ( Map.Entry<String, Village> each : entrySet ) {
                Village village = each.getValue();
                village.setUser( null );
                village.clearClaimedUsersMap();
            }
        }
    }

    /**
     * A tag that is not stored leaves the map unchanged.
     */
    public void removeVillageFromMap( String userTag ) {
        synchronized ( villagesMap ) {
            villagesMap.remove( userTag );
        }
    }

    /**
     * Calls setTagged(false) on every stored village without adding or removing any.
     */
    public void resetVillagesTag() {
        synchronized ( villagesMap ) {
            for ( Village village : villagesMap.values() ) {
                village.setTagged( false );
            }
        }
    }

    public void setBadgeUrl( String badgeUrl ) {
        this.badgeUrl = badgeUrl;
    }

    public void setClanId( long clanId ) {
        this.clanId = clanId;
    }

    public void setClanLevel( int level ) {
        this.clanLevel = level;
    }

    public void setClanLocation( String clanLocation ) {
        this.clanLocation = clanLocation;
    }

    public void setClanName( String clanName ) {

        this.clanName = clanName;
    }

    public void setClanPoints( int clanPoints ) {
        this.clanPoints = clanPoints;
    }

    public void setClanTag( String clanTag ) {

        this.clanTag = clanTag;
    }

    public void setClanType( String clanType ) {

        this.clanType = clanType;
    }

    public void setDescription ( String description ) {
        this.description = description;
    }

    public void setRegistered( boolean isRegistered ) {
        this.isRegistered = isRegistered;
    }

    public void setRequiredTrophies( int requiredTrophies ) {
        this.requiredTrophies = requiredTrophies;
    }

    public void setVerified( boolean isVerified ) {
        this.isVerified = isVerified;
    }

    public void setVillagesCount( int villagesCount ) {
        this.villagesCount = villagesCount;
    }

    /**
     * Locks this instance, matching getWar, so a reader on another thread sees the war set here.
     */
    public synchronized void setWar( War war ) {
        this.war = war;
    }

    public void setWarFrequency( String warFrequency ) {
        this.warFrequency = warFrequency;
    }

    public void setWarLogPublic( boolean isWarLogPublic ) {
        this.isWarLogPublic = isWarLogPublic;
    }

    public void setWarLosses( int warLosses ) {
        this.warLosses = warLosses;
    }

    public void setWarTies( int warTies ) {
        this.warTies = warTies;
    }

    public void setWarWinStreak( int warWinStreak ) {
        this.warWinStreak = warWinStreak;
    }

    public void setWarWins( int warWins ) {
        this.warWins = warWins;
    }

    /**
     * Flattens the profile into a map keyed by snake_case names; villagesCount is written as
     * total_members, while war ties, losses, log visibility, required trophies, war frequency and
     * the child maps are left out. Because HashMap accepts null values, a null description or
     * badgeUrl is kept as a null entry.
     */
    public Map<String, Object> toFDMap() {
        HashMap<String, Object> firebaseMap = new HashMap<String, Object>();
        firebaseMap.put( "clan_id", clanId );
        firebaseMap.put( "clan_tag", clanTag );
        firebaseMap.put( "clan_name", clanName );
        firebaseMap.put( "description", description );
        firebaseMap.put( "badge_url", badgeUrl );
        firebaseMap.put( "clan_location", clanLocation );
        firebaseMap.put( "clan_type", clanType );
        firebaseMap.put( "clan_level", clanLevel );
        firebaseMap.put( "clan_points", clanPoints );
        firebaseMap.put( "war_win_streak", warWinStreak );
        firebaseMap.put( "war_wins", warWins );
        firebaseMap.put( "total_members", villagesCount );
        firebaseMap.put( "is_registered", isRegistered );
        firebaseMap.put( "is_verified", isVerified );

        return firebaseMap;
    }

    /**
     * Maps each user id to that user's toFDMap(), built under the usersMap lock exactly as
     * usersToFDMap does.
     */
    public Map<Long, Object> usersPresenceToFDMap() {
        Map<Long, Object> presenceMap = new HashMap<Long, Object>();

        synchronized ( usersMap ) {
            Iterator iterator = usersMap.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry pair = (Map.Entry) iterator.next();
                // Keys are Long per the map's type, so this cast unboxes without loss.
                long userId = (long) pair.getKey();
                User user = (User) pair.getValue();
                presenceMap.put(userId, user.toFDMap());
            }

        }

        return presenceMap;
    }

    /**
     * Maps each user id to that user's toFDMap(); holding the usersMap lock keeps the add, remove
     * and clear methods here from changing the map during iteration.
     */
    public Map<Long, Object> usersToFDMap() {
        Map<Long, Object> usersMapData = new HashMap<Long, Object>();

        synchronized ( usersMap ) {
            Iterator iterator = usersMap.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry pair = (Map.Entry) iterator.next();
                long userId = (long) pair.getKey();
                User user = (User) pair.getValue();
                usersMapData.put(userId, user.toFDMap());
            }

        }

        return usersMapData;
    }

    /**
     * Maps each village's key tag to that village's toFDMap(), under the villagesMap lock for the
     * same reason as the user conversions.
     */
    public Map<String, Object> villagesToFDMap() {
        Map<String, Object> villagesFDMap = new HashMap<String,Object>();

        synchronized ( villagesMap ) {
            Iterator iterator = villagesMap.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry pair = (Map.Entry) iterator.next();
                String villageTag = (String) pair.getKey();
                Village village = (Village) pair.getValue();
                villagesFDMap.put(villageTag, village.toFDMap());
            }
        }

        return villagesFDMap;
    }
}
