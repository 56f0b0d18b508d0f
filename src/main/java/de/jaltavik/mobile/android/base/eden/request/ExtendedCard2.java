/*
 * Decodes another user's full profile card from a fixed sequence of stream fields and forwards it
 * in one onUserFullUpdate call. The constructor does all the parsing, including unpacking a packed
 * flag byte, lowercasing the country code and adjusting locationMode; handle only forwards the
 * stored values. Because the stream is read strictly in order, adding, removing or reordering a
 * read shifts every later field.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.ArrayList;

public class ExtendedCard2 extends Request {
    private static final String className = ExtendedCard2.class.getName();

    private int userId;
    private String userName;

    private int color;
    private int protect;
    private boolean mobile;

    private String profileText;

    private int level;
    private int experience;
    private int coins;
    private int rating;
    private String title;
    private String description;
    private ArrayList<Integer> imageIds;
    private String city;
    private String countryCode;
    private short locationMode;
    private int imageWidth;
    private int imageHeight;
    private int createdAt;
    private int cityCode;
    private int stateCode;
    private int gameRankA;
    private int gameRankB;
    private int gameRankC;
    private int gameRankD;
    private int gameRankE;
    private int gamePointsA;
    private int gamePointsB;
    private int gamePointsC;
    private int gamePointsD;
    private short daysSinceCreated;
    private int reserved;
    private int ranking;
    private int videoStreamRanking;

    public ExtendedCard2(DataInputStream in) throws Exception {
        super();

        userId = in.readInt();
        userName = in.readUTF();

        // One byte packs three values: bits 0-3 are color, bits 4-5 protect and bit 6 mobile; for
        // 0x5A color is 10, (0x5A >> 4) is 5, so protect is 1 and mobile is true.
        int i = in.read();
        color = i & 0x0F;
        protect = (i >> 4) & 0x03;
        mobile = ((i >> 4) & 0x04) > 0;

        profileText = in.readUTF().trim();
        level = in.readInt();
        experience = in.readInt();
        coins = in.readInt();
        rating = in.readInt();
        title = in.readUTF();
        description = in.readUTF();

        // A zero or negative count skips the loop and leaves an empty list; each id is a signed
        // short, so 0xFFFF is stored as -1.
        short num = in.readShort();

        imageIds = new ArrayList<>();

        for (int k = 0; k < num; k++) {
            imageIds.add((int) in.readShort());
        }

        city = in.readUTF();

        countryCode = in.readUTF();
        // Lowercased, so a wire value "DE" is forwarded by handle as "de".
        countryCode = countryCode.toLowerCase();

        locationMode = in.readShort();

        // A zero locationMode becomes 2 when both city and country code are non-empty, unless
        // userId >> 15 equals 4, which holds for ids 131072 through 163839; for userId 100 with
        // city and country set, mode 0 becomes 2.
        if ((userId >> 15) != 4 && locationMode == 0 && city.length() > 0 && countryCode.length() > 0) {
            locationMode = 2;
        }

        // The remaining fields follow in wire order, with shorts sign-extended into the int
        // fields; imageWidth, imageHeight and createdAt are parsed but not forwarded by handle.
        imageWidth = in.readShort();
        imageHeight = in.readShort();
        createdAt = in.readInt();
        cityCode = in.readShort();
        stateCode = in.readShort();
        gameRankA = in.readShort();
        gameRankB = in.readShort();
        gameRankC = in.readShort();
        gameRankD = in.readShort();
        gameRankE = in.readShort();
        gamePointsA = in.readInt();
        gamePointsB = in.readInt();
        gamePointsC = in.readInt();
        gamePointsD = in.readInt();
        daysSinceCreated = in.readShort();
        reserved = in.readInt();
        ranking = in.readInt();
        videoStreamRanking = in.readInt();
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverExtendedCard2" + nextId();
        beginRequest(r);

        // debug texts, not written anywhere
        new StringBuilder("userId(").append(userId).append("), name(").append(userName)
                .append("), color(").append(color).append("), protect(").append(protect)
                .append("), mobile(").append(mobile).append(")");

        new StringBuilder("received exteded card for user(").append(userName)
                .append(") with daysSinceCreated(").append(daysSinceCreated)
                .append(") locationMode(").append(locationMode).append("), imageCount(").append(imageIds.size())
                .append("), countryCode(").append(countryCode).append("), ranking(").append(ranking)
                .append("), videoStreamRanking(").append(videoStreamRanking).append(")");

        listener.onUserFullUpdate(userId, userName,
                profileText,
                level, experience, coins, rating, title, description, imageIds, city, countryCode, locationMode,
                cityCode, stateCode, gameRankA, gameRankB, gameRankC, gameRankD, gameRankE,
                gamePointsA, gamePointsB, gamePointsC, gamePointsD,
                daysSinceCreated, ranking, color, protect, mobile, reserved, videoStreamRanking);

        endRequest(r);
        beginRequest("");
    }
}
