/*
 * Parses the own user's extended profile card and normalises a few fields while reading. handle
 * only runs the begin/end request bracket and makes no listener call, so the parsed values stay in
 * this object's fields.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.ArrayList;

public class OwnExtendedCard extends Request {
    private static final String className = OwnExtendedCard.class.getName();

    private String nickname;
    private int userId;
    private int level;
    private int score;
    private int rank;
    private String title;
    private String description;
    private ArrayList<Integer> imageIds;
    private String region;
    private int protectType;
    private String countryCode;
    private int locationMode;
    private int imageCount;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int rotation;
    private int ranking;
    private int videoRanking;
    private int videoWidth;
    private int videoHeight;
    private int videoStreamRanking;

    public OwnExtendedCard(DataInputStream in) throws Exception {
        super();

        // The nickname is trimmed, so "  name " is stored as "name".
        nickname = in.readUTF().trim();
        userId = in.readInt();
        level = in.readInt();
        score = in.readInt();
        rank = in.readInt();
        title = in.readUTF();
        description = in.readUTF();

        // A zero or negative count reads no ids; each id is a signed short widened to int.
        final short count = in.readShort();

        imageIds = new ArrayList<>();

        for (int k = 0; k < count; k++) {
            imageIds.add((int) in.readShort());
        }

        region = in.readUTF();

        protectType = in.readShort();
        countryCode = in.readUTF();

        // Country codes longer than two characters are cut to their first two, so "deu" becomes
        // "de"; shorter values, including an empty one, pass unchanged.
        if (countryCode.length() > 2) {
            countryCode = countryCode.substring(0, 2);
        }

        // The region read earlier is kept only when protectType is 2 and is emptied otherwise, so
        // this check must come after the protectType read.
        if (protectType != 2) {
            region = "";
        }

        // The rest is a fixed run of seven shorts followed by five ints, in this order.
        locationMode = in.readShort();
        imageCount = in.readShort();
        width = in.readShort();
        height = in.readShort();
        offsetX = in.readShort();
        offsetY = in.readShort();
        rotation = in.readShort();
        ranking = in.readInt();
        videoRanking = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        videoStreamRanking = in.readInt();
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverOwnExtendedCard" + nextId();
        beginRequest(r);

        endRequest(r);
        beginRequest("");
    }
}
