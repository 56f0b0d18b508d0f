package de.jaltavik.mobile.android.base.newspaper;

import java.util.Vector;

/**
 * A rubric of the newspaper. The two lists are built once by NewsPaperRubricListFragment.
 */
public class NewsPaperRubric {

    public static Vector<NewsPaperRubric> fullRubrics;
    public static Vector<NewsPaperRubric> limitedRubrics;

    public final int id;
    public final String name;
    public final int iconResId;

    public NewsPaperRubric(int id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }
}
