/*
 * Accepts file names containing "-northwind-media-download" after at least one character.
 * "a-northwind-media-download" passes, while a name starting with the marker gives index 0 and
 * fails.
 */
package de.jaltavik.mobile.android.base.application;

import java.io.File;
import java.io.FilenameFilter;

public final class MediaDownloadFilter implements FilenameFilter {

    final DataManager dataManager;

    public MediaDownloadFilter(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public final boolean accept(File dir,
                                String filename) {
        return filename
                   .indexOf("-northwind-media-download") > 0;
    }
}
