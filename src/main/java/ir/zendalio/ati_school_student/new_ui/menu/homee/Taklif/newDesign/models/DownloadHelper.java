/*
 * Public holder for a file's download state, progress and id, plus STATE_ constants.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import java.io.File;

public class DownloadHelper {
/**
 * generateChatItems uses STATE_DOWNLOADED and STATE_NOT_DOWNLOADED for attachment download state.
 */
public static final  int STATE_DOWNLOADED=1,STATE_NOT_DOWNLOADED=2,STATE_DOWNLOADING=3;

public  File file;
public  String fileId;
public  int state;
public  int progress;

}
