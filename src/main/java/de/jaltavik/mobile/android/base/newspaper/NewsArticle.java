package de.jaltavik.mobile.android.base.newspaper;

/**
 * One newspaper article. rubricId is 0-based; articleId -1 marks an article written here and not
 * yet sent back by the server.
 */
public class NewsArticle {

    public int articleId;
    public int rubricId;
    public String sender;
    public String text;
    public String created;
}
