/*
 * Holds static lookup tables for an emoticon keyboard: four group id strings, plus arrays that
 * list image asset file names, in the order they are declared. Each DEFAULT_EMOTICONS_ARRAY entry
 * is built while the class initializes, by joining a PNG name, a comma and the result of
 * EmoticonBean.fromCodePoint or EmoticonBean.fromChar for the code point in that name. Each
 * CUSTOM_EMOTICONS_EXPRESSION_ARRAY entry pairs an Expression_N.png file with a bracketed text tag
 * such as [Smile]. The three sticker arrays hold only file names: 18 snoopy_mood PNGs, 19 clashfox
 * PNGs and 16 zero-padded GIFs from 01.gif to 16.gif. Nothing here has state beyond these fields,
 * and no call order is needed, because everything is ready once the class is loaded.
 */
package com.pelredex.emoticonskeyboard.utils;

import com.pelredex.emoticonskeyboard.bean.EmoticonBean;

/**
 * Only static members are declared, so callers read the tables as BeanDefinitions.X without an
 * instance. The emoji array calls into EmoticonBean from its static initializer, so the first
 * touch of any array field runs those calls first. If one of them throws, Java reports
 * ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError. Entries
 * keep the order they are written in, under the category comments, and array position sets the
 * order, not a sort of names. As a worked entry: "emoji_0x270a.png" + "," + fromChar((char)
 * 0x270A) puts the file name before the comma and the returned value after it. Code points above
 * 0xFFFF, such as 0x1F604, go through fromCodePoint instead. Casting 0x1F604 to char would keep
 * only its low 16 bits, giving 0xF604, so only values that fit in a char, like 0x270A or 0x2764,
 * use the fromChar path.
 */
public class BeanDefinitions {
    /**
     * Declared static final with a literal value, so it is a compile-time constant that javac
     * copies into every class that reads it. After changing the text, every user must be
     * recompiled, or it keeps the old string. None of the arrays below has a doc comment that
     * repeats this value. The same comma rule holds for the expression table: each
     * CUSTOM_EMOTICONS_EXPRESSION_ARRAY entry has exactly one comma, between the file name and the
     * tag. Tags like [Bah! L] or [Pooh-pooh] contain spaces and punctuation, but no comma.
     */
    public static final String EMOTICON_EXPRESSION_ID = "emoticon_expression";
    /**
     * Compile-time constant, like the id above it, so a change needs callers recompiled. The doc
     * comment on DEFAULT_STICKERS_SNOOPY_MOOD_ARRAY is this exact string, and that array runs from
     * snoopy_mood_1.png to snoopy_mood_18.png with no comma or second field. The numbers are not
     * zero-padded, so a plain string sort would put snoopy_mood_10.png before snoopy_mood_2.png.
     * Only the array position keeps 1 through 18 in order.
     */
    public static final String STICKER_SNOOPY_MOOD_ID = "sticker_snoopy_mood";
    /**
     * Compile-time constant, inlined into the classes that read it. Its text matches the doc
     * comment above DEFAULT_STICKERS_CLASHFOX_ARRAY, which lists clashfox_1.png to clashfox_19.png
     * as bare file names, one more entry than the snoopy set. Like the snoopy names, they are not
     * zero-padded, so the array order, not name order, fixes their sequence.
     */
    public static final String STICKER_CLASHFOX_ID = "sticker_clashfox";

    /**
     * Compile-time constant, inlined into the classes that read it. Its text matches the doc
     * comment above DEFAULT_STICKERS_CLASHFOX_ANIM_ARRAY, the only table here that names .gif
     * files. Its 16 names are two-digit and zero-padded from 01.gif to 16.gif, so for this set the
     * string order and the array order agree. The names have no group prefix, so 01.gif alone does
     * not tell which group it belongs to. That link comes from this id and its array.
     */
    public static final String STICKER_CLASHFOX_ANIM_ID = "sticker_clashfox_anim";

    /**
     * 这里定义Emoji的属性集合，对应于Emoji
     */
    public static final String[] DEFAULT_EMOTICONS_ARRAY = new String[]{
            //笑脸
            "emoji_0x1f604.png" + "," + EmoticonBean.fromCodePoint(0x1F604), //"😄"
            "emoji_0x1f600.png" + "," + EmoticonBean.fromCodePoint(0x1F600), //"😀"
            "emoji_0x1f60a.png" + "," + EmoticonBean.fromCodePoint(0x1F60A), //"😊"
            "emoji_0x1f609.png" + "," + EmoticonBean.fromCodePoint(0x1F609), //"😉"
            "emoji_0x1f60d.png" + "," + EmoticonBean.fromCodePoint(0x1F60D), //"😍"
            "emoji_0x1f618.png" + "," + EmoticonBean.fromCodePoint(0x1F618), //"😘"
            "emoji_0x1f61a.png" + "," + EmoticonBean.fromCodePoint(0x1F61A), //"😚"
            "emoji_0x1f61c.png" + "," + EmoticonBean.fromCodePoint(0x1F61C), //"😜"
            "emoji_0x1f61d.png" + "," + EmoticonBean.fromCodePoint(0x1F61D), //"😝"
            "emoji_0x1f61b.png" + "," + EmoticonBean.fromCodePoint(0x1F61B), //"😛"
            "emoji_0x1f633.png" + "," + EmoticonBean.fromCodePoint(0x1F633), //"😳"
            "emoji_0x1f644.png" + "," + EmoticonBean.fromCodePoint(0x1F644), //"🙄"
            "emoji_0x1f601.png" + "," + EmoticonBean.fromCodePoint(0x1F601), //"😁"
            "emoji_0x1f614.png" + "," + EmoticonBean.fromCodePoint(0x1F614), //"😔"
            "emoji_0x1f612.png" + "," + EmoticonBean.fromCodePoint(0x1F612), //"😒"
            "emoji_0x1f61e.png" + "," + EmoticonBean.fromCodePoint(0x1F61E), //"😞"
            "emoji_0x1f623.png" + "," + EmoticonBean.fromCodePoint(0x1F623), //"😣"
            "emoji_0x1f622.png" + "," + EmoticonBean.fromCodePoint(0x1F622), //"😢"
            "emoji_0x1f602.png" + "," + EmoticonBean.fromCodePoint(0x1F602), //"😂"
            "emoji_0x1f62d.png" + "," + EmoticonBean.fromCodePoint(0x1F62D), //"😭"
            "emoji_0x1f62a.png" + "," + EmoticonBean.fromCodePoint(0x1F62A), //"😪"
            "emoji_0x1f625.png" + "," + EmoticonBean.fromCodePoint(0x1F625), //"😥"
            "emoji_0x1f630.png" + "," + EmoticonBean.fromCodePoint(0x1F630), //"😰"
            "emoji_0x1f613.png" + "," + EmoticonBean.fromCodePoint(0x1F613), //"😓"
            "emoji_0x1f629.png" + "," + EmoticonBean.fromCodePoint(0x1F629), //"😩"
            "emoji_0x1f62b.png" + "," + EmoticonBean.fromCodePoint(0x1F62B), //"😫"
            "emoji_0x1f628.png" + "," + EmoticonBean.fromCodePoint(0x1F628), //"😨"
            "emoji_0x1f631.png" + "," + EmoticonBean.fromCodePoint(0x1F631), //"😱"
            "emoji_0x1f620.png" + "," + EmoticonBean.fromCodePoint(0x1F620), //"😠"
            "emoji_0x1f621.png" + "," + EmoticonBean.fromCodePoint(0x1F621), //"😡"
            "emoji_0x1f624.png" + "," + EmoticonBean.fromCodePoint(0x1F624), //"😤"
            "emoji_0x1f606.png" + "," + EmoticonBean.fromCodePoint(0x1F606), //"😆"
            "emoji_0x1f60b.png" + "," + EmoticonBean.fromCodePoint(0x1F60B), //"😋"
            "emoji_0x1f637.png" + "," + EmoticonBean.fromCodePoint(0x1F637), //"😷"
            "emoji_0x1f60e.png" + "," + EmoticonBean.fromCodePoint(0x1F60E), //"😎"
            "emoji_0x1f634.png" + "," + EmoticonBean.fromCodePoint(0x1F634), //"😴"
            "emoji_0x1f632.png" + "," + EmoticonBean.fromCodePoint(0x1F632), //"😲"
            "emoji_0x1f61f.png" + "," + EmoticonBean.fromCodePoint(0x1F61F), //"😟"
            "emoji_0x1f608.png" + "," + EmoticonBean.fromCodePoint(0x1F608), //"😈"
            "emoji_0x1f47f.png" + "," + EmoticonBean.fromCodePoint(0x1F47F), //"👿"
            "emoji_0x1f62e.png" + "," + EmoticonBean.fromCodePoint(0x1F62E), //"😮"
            "emoji_0x1f62c.png" + "," + EmoticonBean.fromCodePoint(0x1F62C), //"😬"
            "emoji_0x1f610.png" + "," + EmoticonBean.fromCodePoint(0x1F610), //"😐"
            "emoji_0x1f615.png" + "," + EmoticonBean.fromCodePoint(0x1F615), //"😕"
            "emoji_0x1f62f.png" + "," + EmoticonBean.fromCodePoint(0x1F62F), //"😯"
            "emoji_0x1f607.png" + "," + EmoticonBean.fromCodePoint(0x1F607), //"😇"
            "emoji_0x1f60f.png" + "," + EmoticonBean.fromCodePoint(0x1F60F), //"😏"
            "emoji_0x1f910.png" + "," + EmoticonBean.fromCodePoint(0x1F910), //"🤐"
            "emoji_0x1f911.png" + "," + EmoticonBean.fromCodePoint(0x1F911), //"🤑"
            "emoji_0x1f912.png" + "," + EmoticonBean.fromCodePoint(0x1F912), //"🤒"
            "emoji_0x1f913.png" + "," + EmoticonBean.fromCodePoint(0x1F913), //"🤓"
            "emoji_0x1f914.png" + "," + EmoticonBean.fromCodePoint(0x1F914), //"🤔"
            "emoji_0x1f915.png" + "," + EmoticonBean.fromCodePoint(0x1F915), //"🤕"
            "emoji_0x1f917.png" + "," + EmoticonBean.fromCodePoint(0x1F917), //"🤗"
            //实物类
            "emoji_0x1f525.png" + "," + EmoticonBean.fromCodePoint(0x1F525), //"🔥"
            "emoji_0x1f4a5.png" + "," + EmoticonBean.fromCodePoint(0x1F4A5), //"💥"
            "emoji_0x1f4a6.png" + "," + EmoticonBean.fromCodePoint(0x1F4A6), //"💦"
            //手势类
            "emoji_0x1f44d.png" + "," + EmoticonBean.fromCodePoint(0x1F44D), //"👍"
            "emoji_0x1f44e.png" + "," + EmoticonBean.fromCodePoint(0x1F44E), //"👎"
            "emoji_0x1f44c.png" + "," + EmoticonBean.fromCodePoint(0x1F44C), //"👌"
            "emoji_0x1f44a.png" + "," + EmoticonBean.fromCodePoint(0x1F44A), //"👊"
            "emoji_0x270a.png" + "," + EmoticonBean.fromChar((char) 0x270A), //"✊"
            "emoji_0x270c.png" + "," + EmoticonBean.fromChar((char) 0x270C), //"✌"
            "emoji_0x270b.png" + "," + EmoticonBean.fromChar((char) 0x270B), //"✋"
            "emoji_0x1f64c.png" + "," + EmoticonBean.fromCodePoint(0x1F64C), //"🙌"
            "emoji_0x1f44f.png" + "," + EmoticonBean.fromCodePoint(0x1F44F), //"👏"
            "emoji_0x1f4aa.png" + "," + EmoticonBean.fromCodePoint(0x1F4AA), //"💪"
            "emoji_0x1f6b6.png" + "," + EmoticonBean.fromCodePoint(0x1F6B6), //"🚶"
            "emoji_0x1f3c3.png" + "," + EmoticonBean.fromCodePoint(0x1F3C3), //"🏃"
            "emoji_0x1f483.png" + "," + EmoticonBean.fromCodePoint(0x1F483), //"💃"
            //服饰类
            "emoji_0x1f393.png" + "," + EmoticonBean.fromCodePoint(0x1F393), //"🎓"
            "emoji_0x1f3a9.png" + "," + EmoticonBean.fromCodePoint(0x1F3A9), //"🎩"
            "emoji_0x1f451.png" + "," + EmoticonBean.fromCodePoint(0x1F451), //"👑"
            "emoji_0x1f452.png" + "," + EmoticonBean.fromCodePoint(0x1F452), //"👒"
            "emoji_0x1f576.png" + "," + EmoticonBean.fromCodePoint(0x1F576), //"🕶"
            //心形
            "emoji_0x2764.png" + "," + EmoticonBean.fromChar((char) 0x2764), //"❤"
            "emoji_0x1f494.png" + "," + EmoticonBean.fromCodePoint(0x1F494), //"💔"
            "emoji_0x1f48b.png" + "," + EmoticonBean.fromCodePoint(0x1F48B), //"💋"
            "emoji_0x1f48e.png" + "," + EmoticonBean.fromCodePoint(0x1F48E), //"💎"
            //动作类
            "emoji_0x1f463.png" + "," + EmoticonBean.fromCodePoint(0x1F463), //"👣"
            "emoji_0x1f4ad.png" + "," + EmoticonBean.fromCodePoint(0x1F4AD), //"💭"
            //动物类
            "emoji_0x1f436.png" + "," + EmoticonBean.fromCodePoint(0x1F436), //"🐶"
            "emoji_0x1f43a.png" + "," + EmoticonBean.fromCodePoint(0x1F43A), //"🐺"
            "emoji_0x1f431.png" + "," + EmoticonBean.fromCodePoint(0x1F431), //"🐱"
            "emoji_0x1f430.png" + "," + EmoticonBean.fromCodePoint(0x1F430), //"🐰"
            "emoji_0x1f438.png" + "," + EmoticonBean.fromCodePoint(0x1F438), //"🐸"
            "emoji_0x1f42f.png" + "," + EmoticonBean.fromCodePoint(0x1F42F), //"🐯"
            "emoji_0x1f981.png" + "," + EmoticonBean.fromCodePoint(0x1F981), //"🦁"
            "emoji_0x1f43b.png" + "," + EmoticonBean.fromCodePoint(0x1F43B), //"🐻"
            "emoji_0x1f437.png" + "," + EmoticonBean.fromCodePoint(0x1F437), //"🐷"
            "emoji_0x1f42e.png" + "," + EmoticonBean.fromCodePoint(0x1F42E), //"🐮"
            "emoji_0x1f435.png" + "," + EmoticonBean.fromCodePoint(0x1F435), //"🐵"
            "emoji_0x1f434.png" + "," + EmoticonBean.fromCodePoint(0x1F434), //"🐴"
            "emoji_0x1f984.png" + "," + EmoticonBean.fromCodePoint(0x1F984), //"🦄"
            "emoji_0x1f43c.png" + "," + EmoticonBean.fromCodePoint(0x1F43C), //"🐼"
            "emoji_0x1f414.png" + "," + EmoticonBean.fromCodePoint(0x1F414), //"🐔"
            "emoji_0x1f40d.png" + "," + EmoticonBean.fromCodePoint(0x1F40D), //"🐍"
            "emoji_0x1f422.png" + "," + EmoticonBean.fromCodePoint(0x1F422), //"🐢"
            "emoji_0x1f41b.png" + "," + EmoticonBean.fromCodePoint(0x1F41B), //"🐛"
            "emoji_0x1f41d.png" + "," + EmoticonBean.fromCodePoint(0x1F41D), //"🐝"
            "emoji_0x1f41c.png" + "," + EmoticonBean.fromCodePoint(0x1F41C), //"🐜"
            "emoji_0x1f40c.png" + "," + EmoticonBean.fromCodePoint(0x1F40C), //"🐌"
            "emoji_0x1f419.png" + "," + EmoticonBean.fromCodePoint(0x1F419), //"🐙"
            "emoji_0x1f41f.png" + "," + EmoticonBean.fromCodePoint(0x1F41F), //"🐟"
            "emoji_0x1f433.png" + "," + EmoticonBean.fromCodePoint(0x1F433), //"🐳"
            "emoji_0x1f43e.png" + "," + EmoticonBean.fromCodePoint(0x1F43E), //"🐾"
            "emoji_0x1f490.png" + "," + EmoticonBean.fromCodePoint(0x1F490), //"💐"
            //自然类
            "emoji_0x1f341.png" + "," + EmoticonBean.fromCodePoint(0x1F341), //"🍁"
            "emoji_0x1f342.png" + "," + EmoticonBean.fromCodePoint(0x1F342), //"🍂"
            "emoji_0x1f344.png" + "," + EmoticonBean.fromCodePoint(0x1F344), //"🍄"
            "emoji_0x1f335.png" + "," + EmoticonBean.fromCodePoint(0x1F335), //"🌵"
            "emoji_0x1f333.png" + "," + EmoticonBean.fromCodePoint(0x1F333), //"🌳"
            "emoji_0x1f33c.png" + "," + EmoticonBean.fromCodePoint(0x1F33C), //"🌼"
            //气候类
            "emoji_0x1f30b.png" + "," + EmoticonBean.fromCodePoint(0x1F30B), //"🌋"
            "emoji_0x1f30c.png" + "," + EmoticonBean.fromCodePoint(0x1F30C), //"🌌"
            "emoji_0x1f301.png" + "," + EmoticonBean.fromCodePoint(0x1F301), //"🌁"
            "emoji_0x1f3d4.png" + "," + EmoticonBean.fromCodePoint(0x1F3D4), //"🏔"
            "emoji_0x1f3df.png" + "," + EmoticonBean.fromCodePoint(0x1F3DF), //"🏟"
            "emoji_0x1f3dc.png" + "," + EmoticonBean.fromCodePoint(0x1F3DC), //"🏜"
            "emoji_0x1f3dd.png" + "," + EmoticonBean.fromCodePoint(0x1F3DD), //"🏝"
            "emoji_0x1f3d6.png" + "," + EmoticonBean.fromCodePoint(0x1F3D6), //"🏖"
            "emoji_0x1f320.png" + "," + EmoticonBean.fromCodePoint(0x1F320), //"🌠"
            "emoji_0x1f321.png" + "," + EmoticonBean.fromCodePoint(0x1F321), //"🌡"
            "emoji_0x2602.png" + "," + EmoticonBean.fromChar((char) 0x2602), //"☂"
            "emoji_0x26c5.png" + "," + EmoticonBean.fromChar((char) 0x26C5), //"⛅"
            "emoji_0x2601.png" + "," + EmoticonBean.fromChar((char) 0x2601), //"☁"
            "emoji_0x26c8.png" + "," + EmoticonBean.fromChar((char) 0x26C8), //"⛈"
            "emoji_0x1f327.png" + "," + EmoticonBean.fromCodePoint(0x1F327), //"🌧"
            "emoji_0x1f32a.png" + "," + EmoticonBean.fromCodePoint(0x1F32A), //"🌪"
            // 活动类
            "emoji_0x1f38f.png" + "," + EmoticonBean.fromCodePoint(0x1F38F), //"🎏"
            "emoji_0x1f386.png" + "," + EmoticonBean.fromCodePoint(0x1F386), //"🎆"
            "emoji_0x1f47b.png" + "," + EmoticonBean.fromCodePoint(0x1F47B), //"👻"
            // 节日类
            "emoji_0x1f384.png" + "," + EmoticonBean.fromCodePoint(0x1F384), //"🎄"
            "emoji_0x1f381.png" + "," + EmoticonBean.fromCodePoint(0x1F381), //"🎁"
            "emoji_0x1f389.png" + "," + EmoticonBean.fromCodePoint(0x1F389), //"🎉"
            "emoji_0x1f388.png" + "," + EmoticonBean.fromCodePoint(0x1F388), //"🎈"
            // 科技类
            "emoji_0x1f52e.png" + "," + EmoticonBean.fromCodePoint(0x1F52E), //"🔮"
            "emoji_0x1f3a5.png" + "," + EmoticonBean.fromCodePoint(0x1F3A5), //"🎥"
            "emoji_0x1f4f7.png" + "," + EmoticonBean.fromCodePoint(0x1F4F7), //"📷"
            "emoji_0x1f4bb.png" + "," + EmoticonBean.fromCodePoint(0x1F4BB), //"💻"
            "emoji_0x1f4f1.png" + "," + EmoticonBean.fromCodePoint(0x1F4F1), //"📱"
            "emoji_0x260e.png" + "," + EmoticonBean.fromChar((char) 0x260E), //"☎"
            "emoji_0x1f4e1.png" + "," + EmoticonBean.fromCodePoint(0x1F4E1), //"📡"
            "emoji_0x1f4fa.png" + "," + EmoticonBean.fromCodePoint(0x1F4FA), //"📺"
            "emoji_0x1f4fb.png" + "," + EmoticonBean.fromCodePoint(0x1F4FB), //"📻"
            "emoji_0x23f0.png" + "," + EmoticonBean.fromChar((char) 0x23F0), //"⏰"
            "emoji_0x1f511.png" + "," + EmoticonBean.fromCodePoint(0x1F511), //"🔑"
            "emoji_0x1f56f.png" + "," + EmoticonBean.fromCodePoint(0x1F56F), //"🕯"
            "emoji_0x1f50b.png" + "," + EmoticonBean.fromCodePoint(0x1F50B), //"🔋"
            "emoji_0x1f50d.png" + "," + EmoticonBean.fromCodePoint(0x1F50D), //"🔍"
            "emoji_0x1f6c0.png" + "," + EmoticonBean.fromCodePoint(0x1F6C0), //"🛀"
            "emoji_0x1f6bf.png" + "," + EmoticonBean.fromCodePoint(0x1F6BF), //"🚿"
            "emoji_0x1f6ac.png" + "," + EmoticonBean.fromCodePoint(0x1F6AC), //"🚬"
            "emoji_0x1f4a3.png" + "," + EmoticonBean.fromCodePoint(0x1F4A3), //"💣"
            "emoji_0x1f52b.png" + "," + EmoticonBean.fromCodePoint(0x1F52B), //"🔫"
            "emoji_0x1f52a.png" + "," + EmoticonBean.fromCodePoint(0x1F52A), //"🔪"
            "emoji_0x1f489.png" + "," + EmoticonBean.fromCodePoint(0x1F489), //"💉"
            "emoji_0x1f4b3.png" + "," + EmoticonBean.fromCodePoint(0x1F4B3), //"💳"
            "emoji_0x1f4b8.png" + "," + EmoticonBean.fromCodePoint(0x1F4B8), //"💸"
            // 书籍类
            "emoji_0x1f4d6.png" + "," + EmoticonBean.fromCodePoint(0x1F4D6), //"📖"
            "emoji_0x1f4f0.png" + "," + EmoticonBean.fromCodePoint(0x1F4F0), //"📰"
            //音乐类
            "emoji_0x1f3b5.png" + "," + EmoticonBean.fromCodePoint(0x1F3B5), //"🎵"
            "emoji_0x1f3b9.png" + "," + EmoticonBean.fromCodePoint(0x1F3B9), //"🎹"
            "emoji_0x1f3bb.png" + "," + EmoticonBean.fromCodePoint(0x1F3BB), //"🎻"
            "emoji_0x1f3ba.png" + "," + EmoticonBean.fromCodePoint(0x1F3BA), //"🎺"
            "emoji_0x1f3b8.png" + "," + EmoticonBean.fromCodePoint(0x1F3B8), //"🎸"
            // 游戏类
            "emoji_0x1f3ae.png" + "," + EmoticonBean.fromCodePoint(0x1F3AE), //"🎮"
            "emoji_0x1f3b2.png" + "," + EmoticonBean.fromCodePoint(0x1F3B2), //"🎲"
            "emoji_0x1f3af.png" + "," + EmoticonBean.fromCodePoint(0x1F3AF), //"🎯"
            // 运动类
            "emoji_0x1f3c8.png" + "," + EmoticonBean.fromCodePoint(0x1F3C8), //"🏈"
            "emoji_0x1f3c0.png" + "," + EmoticonBean.fromCodePoint(0x1F3C0), //"🏀"
            "emoji_0x26bd.png" + "," + EmoticonBean.fromChar((char) 0x26BD), //"⚽"
            "emoji_0x26be.png" + "," + EmoticonBean.fromChar((char) 0x26BE), //"⚾"
            "emoji_0x1f3be.png" + "," + EmoticonBean.fromCodePoint(0x1F3BE), //"🎾"
            "emoji_0x1f3b1.png" + "," + EmoticonBean.fromCodePoint(0x1F3B1), //"🎱"
            "emoji_0x1f3d3.png" + "," + EmoticonBean.fromCodePoint(0x1F3D3), //"🏓"
            "emoji_0x1f6b4.png" + "," + EmoticonBean.fromCodePoint(0x1F6B4), //"🚴"
            "emoji_0x1f3c6.png" + "," + EmoticonBean.fromCodePoint(0x1F3C6), //"🏆"
            "emoji_0x1f3c2.png" + "," + EmoticonBean.fromCodePoint(0x1F3C2), //"🏂"
            "emoji_0x1f3ca.png" + "," + EmoticonBean.fromCodePoint(0x1F3CA), //"🏊"
            "emoji_0x1f3a3.png" + "," + EmoticonBean.fromCodePoint(0x1F3A3), //"🎣"
            //餐饮
            "emoji_0x2615.png" + "," + EmoticonBean.fromChar((char) 0x2615), //"☕"
            "emoji_0x1f37a.png" + "," + EmoticonBean.fromCodePoint(0x1F37A), //"🍺"
            "emoji_0x1f37e.png" + "," + EmoticonBean.fromCodePoint(0x1F37E), //"🍾"
            "emoji_0x1f379.png" + "," + EmoticonBean.fromCodePoint(0x1F379), //"🍹"
            "emoji_0x1f377.png" + "," + EmoticonBean.fromCodePoint(0x1F377), //"🍷"
            "emoji_0x1f355.png" + "," + EmoticonBean.fromCodePoint(0x1F355), //"🍕"
            "emoji_0x1f354.png" + "," + EmoticonBean.fromCodePoint(0x1F354), //"🍔"
            "emoji_0x1f32d.png" + "," + EmoticonBean.fromCodePoint(0x1F32D), //"🌭"
            "emoji_0x1f35f.png" + "," + EmoticonBean.fromCodePoint(0x1F35F), //"🍟"
            "emoji_0x1f357.png" + "," + EmoticonBean.fromCodePoint(0x1F357), //"🍗"
            "emoji_0x1f364.png" + "," + EmoticonBean.fromCodePoint(0x1F364), //"🍤"
            "emoji_0x1f372.png" + "," + EmoticonBean.fromCodePoint(0x1F372), //"🍲"
            "emoji_0x1f373.png" + "," + EmoticonBean.fromCodePoint(0x1F373), //"🍳"
            "emoji_0x1f369.png" + "," + EmoticonBean.fromCodePoint(0x1F369), //"🍩"
            "emoji_0x1f9c0.png" + "," + EmoticonBean.fromCodePoint(0x1F9C0), //"🧀"
            "emoji_0x1f36e.png" + "," + EmoticonBean.fromCodePoint(0x1F36E), //"🍮"
            "emoji_0x1f366.png" + "," + EmoticonBean.fromCodePoint(0x1F366), //"🍦"
            "emoji_0x1f367.png" + "," + EmoticonBean.fromCodePoint(0x1F367), //"🍧"
            "emoji_0x1f382.png" + "," + EmoticonBean.fromCodePoint(0x1F382), //"🎂"
            "emoji_0x1f370.png" + "," + EmoticonBean.fromCodePoint(0x1F370), //"🍰"
            "emoji_0x1f36a.png" + "," + EmoticonBean.fromCodePoint(0x1F36A), //"🍪"
            "emoji_0x1f36b.png" + "," + EmoticonBean.fromCodePoint(0x1F36B), //"🍫"
            "emoji_0x1f36d.png" + "," + EmoticonBean.fromCodePoint(0x1F36D), //"🍭"
            "emoji_0x1f37f.png" + "," + EmoticonBean.fromCodePoint(0x1F37F), //"🍿"
            // 水果类
            "emoji_0x1f34e.png" + "," + EmoticonBean.fromCodePoint(0x1F34E), //"🍎"
            "emoji_0x1f34a.png" + "," + EmoticonBean.fromCodePoint(0x1F34A), //"🍊"
            "emoji_0x1f352.png" + "," + EmoticonBean.fromCodePoint(0x1F352), //"🍒"
            "emoji_0x1f347.png" + "," + EmoticonBean.fromCodePoint(0x1F347), //"🍇"
            "emoji_0x1f349.png" + "," + EmoticonBean.fromCodePoint(0x1F349), //"🍉"
            "emoji_0x1f353.png" + "," + EmoticonBean.fromCodePoint(0x1F353), //"🍓"
            "emoji_0x1f34c.png" + "," + EmoticonBean.fromCodePoint(0x1F34C), //"🍌"
            "emoji_0x1f34d.png" + "," + EmoticonBean.fromCodePoint(0x1F34D), //"🍍"
            "emoji_0x1f33d.png" + "," + EmoticonBean.fromCodePoint(0x1F33D), //"🌽"
            //地标类
            "emoji_0x1f3e1.png" + "," + EmoticonBean.fromCodePoint(0x1F3E1), //"🏡"
            "emoji_0x1f3eb.png" + "," + EmoticonBean.fromCodePoint(0x1F3EB), //"🏫"
            "emoji_0x1f3e2.png" + "," + EmoticonBean.fromCodePoint(0x1F3E2), //"🏢"
            "emoji_0x1f3e5.png" + "," + EmoticonBean.fromCodePoint(0x1F3E5), //"🏥"
            "emoji_0x1f3e6.png" + "," + EmoticonBean.fromCodePoint(0x1F3E6), //"🏦"
            "emoji_0x1f3e8.png" + "," + EmoticonBean.fromCodePoint(0x1F3E8), //"🏨"
            "emoji_0x1f306.png" + "," + EmoticonBean.fromCodePoint(0x1F306), //"🌆"
            "emoji_0x1f3d9.png" + "," + EmoticonBean.fromCodePoint(0x1F3D9), //"🏙"
            "emoji_0x26fa.png" + "," + EmoticonBean.fromChar((char) 0x26FA), //"⛺"
            "emoji_0x1f5fb.png" + "," + EmoticonBean.fromCodePoint(0x1F5FB), //"🗻"
            "emoji_0x1f305.png" + "," + EmoticonBean.fromCodePoint(0x1F305), //"🌅"
            "emoji_0x1f303.png" + "," + EmoticonBean.fromCodePoint(0x1F303), //"🌃"
            //交通工具类
            "emoji_0x26f5.png" + "," + EmoticonBean.fromChar((char) 0x26F5), //"⛵"
            "emoji_0x1f682.png" + "," + EmoticonBean.fromCodePoint(0x1F682), //"🚂"
            "emoji_0x1f68c.png" + "," + EmoticonBean.fromCodePoint(0x1F68C), //"🚌"
            "emoji_0x1f697.png" + "," + EmoticonBean.fromCodePoint(0x1F697), //"🚗"
            "emoji_0x1f695.png" + "," + EmoticonBean.fromCodePoint(0x1F695), //"🚕"
            "emoji_0x1f69b.png" + "," + EmoticonBean.fromCodePoint(0x1F69B), //"🚛"
            "emoji_0x1f693.png" + "," + EmoticonBean.fromCodePoint(0x1F693), //"🚓"
            "emoji_0x1f692.png" + "," + EmoticonBean.fromCodePoint(0x1F692), //"🚒"
            "emoji_0x1f691.png" + "," + EmoticonBean.fromCodePoint(0x1F691), //"🚑"
            "emoji_0x1f690.png" + "," + EmoticonBean.fromCodePoint(0x1F690), //"🚐"
            "emoji_0x1f6b2.png" + "," + EmoticonBean.fromCodePoint(0x1F6B2), //"🚲"
            "emoji_0x1f6e9.png" + "," + EmoticonBean.fromCodePoint(0x1F6E9), //"🛩"
            "emoji_0x1f6f3.png" + "," + EmoticonBean.fromCodePoint(0x1F6F3), //"🛳"
            "emoji_0x1f6a6.png" + "," + EmoticonBean.fromCodePoint(0x1F6A6), //"🚦"
            "emoji_0x1f6a7.png" + "," + EmoticonBean.fromCodePoint(0x1F6A7), //"🚧"
            //符号类
            "emoji_0x2757.png" + "," + EmoticonBean.fromChar((char) 0x2757), //"❗️"
            "emoji_0x2753.png" + "," + EmoticonBean.fromChar((char) 0x2753), //"❓"
            "emoji_0x2660.png" + "," + EmoticonBean.fromChar((char) 0x2660), //"♠"
            "emoji_0x2665.png" + "," + EmoticonBean.fromChar((char) 0x2665), //"♥"
            "emoji_0x2663.png" + "," + EmoticonBean.fromChar((char) 0x2663), //"♣"
            "emoji_0x2666.png" + "," + EmoticonBean.fromChar((char) 0x2666), //"♦"
            "emoji_0x1f0cf.png" + "," + EmoticonBean.fromCodePoint(0x1F0CF), //"🃏"
    };

    /**
     * 这里建立Emoticon表情与Emoji相对应的属性集合
     * 可以自定义表情的文件名以及表情字符窜
     *
     */

    public static String[] CUSTOM_EMOTICONS_EXPRESSION_ARRAY = new String[]{"Expression_1.png,[Smile]",
            "Expression_2.png,[Grimance]", "Expression_3.png,[Drool]",
            "Expression_4.png,[Scowl]", "Expression_5.png,[CoolGuy]",
            "Expression_6.png,[Sob] ", "Expression_7.png,[Shy]",
            "Expression_8.png,[Silent]", "Expression_9.png,[Sleep]",
            "Expression_10.png,[Cry]", "Expression_11.png,[Awkward]",
            "Expression_12.png,[Angry]", "Expression_13.png,[Tongue]",
            "Expression_14.png,[Grin]", "Expression_15.png,[Surprise]",
            "Expression_16.png,[Frown]", "Expression_17.png,[Ruthless]",
            "Expression_18.png,[Blush]", "Expression_19.png,[Scream]",
            "Expression_20.png,[Puke]", "Expression_21.png,[Chuckle]",
            "Expression_22.png,[Joyful]", "Expression_23.png,[Slight]",
            "Expression_24.png,[Smug]", "Expression_25.png,[Hungry]",
            "Expression_26.png,[Drowsy]", "Expression_27.png,[Panic]",
            "Expression_28.png,[Sweat]", "Expression_29.png,[Laugh]",
            "Expression_30.png,[Commando]", "Expression_31.png,[Determined]",
            "Expression_32.png,[Scold]", "Expression_33.png,[Shocked]",
            "Expression_34.png,[Shhh]", "Expression_35.png,[Dizzy]",
            "Expression_36.png,[Tormented]", "Expression_37.png,[Toasted]",
            "Expression_38.png,[Skull]", "Expression_39.png,[Hammer]",
            "Expression_40.png,[Wave]", "Expression_41.png,[Speechless]",
            "Expression_42.png,[NosePick]", "Expression_43.png,[Clap]",
            "Expression_44.png,[Shame]", "Expression_45.png,[Trick]",
            "Expression_46.png,[Bah! L]", "Expression_47.png,[Bah! R]",
            "Expression_48.png,[Yawn]", "Expression_49.png,[Pooh-pooh]",
            "Expression_50.png,[Shrunken]", "Expression_51.png,[TearingUp]",
            "Expression_52.png,[Sly]", "Expression_53.png,[Kiss]",
            "Expression_54.png,[Wrath]", "Expression_55.png,[Whimper]",
            "Expression_56.png,[Cleaver]", "Expression_57.png,[Watermelon]",
            "Expression_58.png,[Beer]", "Expression_59.png,[Basketball]",
            "Expression_60.png,[PingPong]", "Expression_61.png,[Coffee]",
            "Expression_62.png,[Rice]", "Expression_63.png,[Pig]",
            "Expression_64.png,[Rose]", "Expression_65.png,[Wilt]",
            "Expression_66.png,[Lips]", "Expression_67.png,[Heart]",
            "Expression_68.png,[BrokenHeart]", "Expression_69.png,[Cake]",
            "Expression_70.png,[Lightning]", "Expression_71.png,[Bomb]",
            "Expression_72.png,[Dagger]", "Expression_73.png,[Soccer]",
            "Expression_74.png,[Ladybug]", "Expression_75.png,[Poop]",
            "Expression_76.png,[Moon]", "Expression_77.png,[Sun]",
            "Expression_78.png,[Gift]", "Expression_79.png,[Hug]",
            "Expression_80.png,[ThumbsUp]", "Expression_81.png,[ThumbsDown]",
            "Expression_82.png,[Shake]", "Expression_83.png,[Peace]",
            "Expression_84.png,[Fight]", "Expression_85.png,[Beckon]",
            "Expression_86.png,[Fist] ", "Expression_87.png,[Pinky]",
            "Expression_88.png,[RockOn]", "Expression_89.png,[Nuh-uh]",
            "Expression_90.png,[OK]", "Expression_91.png,[InLove]",
            "Expression_92.png,[Blowkiss]", "Expression_93.png,[Waddle]",
            "Expression_94.png,[Tremble]", "Expression_95.png,[Aaagh!]",
            "Expression_96.png,[Twirl] ", "Expression_97.png,[Kotow]",
            "Expression_98.png,[Dramatic]", "Expression_99.png,[JumpRope]",
            "Expression_100.png,[Surrender]"};

    /**
     * sticker_snoopy_mood
     */
    public static String[] DEFAULT_STICKERS_SNOOPY_MOOD_ARRAY =
            new String[]{"snoopy_mood_1.png", "snoopy_mood_2.png", "snoopy_mood_3.png", "snoopy_mood_4.png", "snoopy_mood_5.png",
                    "snoopy_mood_6.png", "snoopy_mood_7.png", "snoopy_mood_8.png", "snoopy_mood_9.png", "snoopy_mood_10.png",
                    "snoopy_mood_11.png", "snoopy_mood_12.png", "snoopy_mood_13.png", "snoopy_mood_14.png", "snoopy_mood_15.png",
                    "snoopy_mood_16.png", "snoopy_mood_17.png", "snoopy_mood_18.png"};

    /**
     * sticker_clashfox
     */
    public static String[] DEFAULT_STICKERS_CLASHFOX_ARRAY =
            new String[]{"clashfox_1.png", "clashfox_2.png", "clashfox_3.png", "clashfox_4.png", "clashfox_5.png",
                    "clashfox_6.png", "clashfox_7.png", "clashfox_8.png", "clashfox_9.png", "clashfox_10.png",
                    "clashfox_11.png", "clashfox_12.png", "clashfox_13.png", "clashfox_14.png", "clashfox_15.png",
                    "clashfox_16.png", "clashfox_17.png", "clashfox_18.png", "clashfox_19.png"};

    /**
     * sticker_clashfox_anim
     */
    public static String[] DEFAULT_STICKERS_CLASHFOX_ANIM_ARRAY =
            new String[]{"01.gif", "02.gif", "03.gif", "04.gif", "05.gif",
                    "06.gif", "07.gif", "08.gif", "09.gif", "10.gif",
                    "11.gif", "12.gif", "13.gif", "14.gif", "15.gif",
                    "16.gif"};
}
