/*
 * Holds one booking of a base for an attack: the booker's id, the base number, attack type and
 * hour, target and result stars, approval status, reviewer, review comment and a timestamp. Every
 * field is set only by the constructor or its setter, with no checks and no locking.
 */
package com.drarora.clashfox.model;

public class Booking {
    /**
     * Base uses this as its map key when the booking is added; calling setBookingId on a booking
     * already stored there does not move it to the new key.
     */
    private long bookingId;
    private String bookingStatus;
    private long bookedBy;
    /**
     * Stored independently of any Base holding this booking; Base.addToBookingsMap does not
     * compare it with the base's own number.
     */
    private int baseNumber;
    private String attackType;
    /**
     * attackHour, targetStars and resultStars accept any int; no range is enforced here or in
     * their setters.
     */
    private int attackHour;
    private int targetStars;
    private int resultStars;
    private int approvalStatus;
    private long reviewedBy;
    private String reviewComment;
    private long timestamp;

    public Booking(long bookingId,String bookingStatus,long bookedBy,int baseNumber,
    String attackType, int attackHour,int targetStars, int resultStars,int approvalStatus,
    long reviewedBy,String reviewComment,long timestamp){
        this.bookingId = bookingId;
        this.bookingStatus = bookingStatus;
        this.bookedBy = bookedBy;
        this.baseNumber = baseNumber;
        this.attackType = attackType;
        this.attackHour = attackHour;
        this.targetStars = targetStars;
        this.resultStars = resultStars;
        this.approvalStatus = approvalStatus;
        this.reviewedBy = reviewedBy;
        this.reviewComment = reviewComment;
        this.timestamp=timestamp;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public int getAttackHour() {
        return attackHour;
    }

    public String getAttackType() {
        return attackType;
    }

    public int getBaseNumber() {
        return baseNumber;
    }

    public long getBookedBy() {
        return bookedBy;
    }

    public long getBookingId() {
        return bookingId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public int getResultStars() {
        return resultStars;
    }

    public String getReviewComment() {
        return reviewComment;
    }

    public long getReviewedBy() {
        return reviewedBy;
    }

    public int getTargetStars() {
        return targetStars;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public void setAttackHour(int attackHour) {
        this.attackHour = attackHour;
    }

    public void setAttackType(String attackType) {
        this.attackType = attackType;
    }

    public void setBaseNumber(int baseNumber) {
        this.baseNumber = baseNumber;
    }

    public void setBookedBy(long bookedBy) {
        this.bookedBy = bookedBy;
    }

    /**
     * Changes only this field; a Base that already holds this booking keeps it under the old id.
     */
    public void setBookingId(long bookingId) {
        this.bookingId = bookingId;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public void setResultStars(int resultStars) {
        this.resultStars = resultStars;
    }

    public void setReviewComment(String reviewComment) {
        this.reviewComment = reviewComment;
    }

    public void setReviewedBy(long reviewedBy) {
        this.reviewedBy = reviewedBy;
    }

    public void setTargetStars(int targetStars) {
        this.targetStars = targetStars;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
