/*
 * Turns Gson-parsed comment records into view models for a chat-style list, one ChatItemModel per
 * record, in the same order. For each record it fills the text fields and checks local folders for
 * attachments that are already downloaded. It also marks whether the record starts or ends a run
 * of consecutive records from one user, and puts it on the right side when the record belongs to
 * the active user. Finally it builds a short reply preview and picks corner radius arrays for the
 * bubble and its image. The asynchronous overload does this work on Util.EXECUTOR_SERVICE and
 * posts the list or an error to the main thread. The remaining members hold per-item state such as
 * send status, progress and a playback helper.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import android.content.Context;
import android.text.TextUtils;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatItemModel {
    //region constants
    public static final int SIDE_RIGHT = 1;
    /**
     * generateChatItems sets SIDE_RIGHT when a record's user id equals the active user's id, and
     * SIDE_LEFT otherwise.
     */
    public static final int SIDE_LEFT = 2;

    /**
     * The server status int is stored unchanged, so these values must match what the server sends.
     */
    public static final int COMMENT_STATUS_DELETED = 0;
    public static final int COMMENT_STATUS_NORMAL = 1;
    public static final int COMMENT_STATUS_EDITED = 2;


    /**
     * generateChatItems sets DOWNLOAD when the first attachment has no local file and NORMAL when
     * one is found. It never sets UPLOAD.
     */
    public static final int ATTACHMENT_MODE_DOWNLOAD = 3;
    public static final int ATTACHMENT_MODE_UPLOAD = 4;


    /**
     * generateChatItems sets none of these, so a freshly built model keeps 0, which matches no
     * send status.
     */
    public static final int SEND_STATUS_FAILED=11;
    public static final int SEND_STATUS_SENDING=12;
    public static final int SEND_STATUS_SENT=10;


    public static final int ATTACHMENT_MODE_NORMAL = 5;


    /**
     * Chosen from the first attachment's extension: voice maps to AUDIO, image to IMAGE, and
     * everything else, including PDF and video, to FILE.
     */
    public static final int ATTACHMENT_TYPE_FILE = 6;
    public static final int ATTACHMENT_TYPE_AUDIO = 7;
    public static final int ATTACHMENT_TYPE_IMAGE = 8;
    //endregion


    //region variables
    private int
            attachmentMode, mSide, mAttachmentType    ,
            mCommentStatus,mProgress,mSendStatus       ;

    /**
     * mFirstInGroup and lastInGroup mark the start and end of a run of consecutive records from
     * the same user id.
     */
    private boolean
            mFirstInGroup, lastInGroup, mHasReplyImage, mDownloading, mDeleting;




    private String
            mUserId, mCommentId, mReplyId, mDateTime, mFullName, mReplyToText,
            mCommentText,
            profileImageId,
            mSendingId,mReceiverId,conversationId,mSourceFileName;
    /**
     * The same list object as the JSON record's list, after generateChatItems has filled in local
     * files and download states.
     */
    private List<AttachmentModel> mAttachmentModels;
    /**
     * Each starts as four zeros. generateChatItems replaces them with arrays shared by every model
     * from the same call, so changing one in place changes them all.
     */
    private float[] contentRadius = new float[4], contentImageRadius = new float[4];
    private File mFile, mReplyImageFile,mUploadingFile;
    private PlayerHelper mPlayerHelper ;


    private String mReceiveDate,mSeenDate;
    private String mErrorInfo;
    //endregion

    public ChatItemModel()
    {
        // Every instance gets its own PlayerHelper, so playback state is kept per item.
        mPlayerHelper=new PlayerHelper();
    }
    //region getter and setters
    public boolean hasImage() {
        // A null list means no image. Otherwise the result is true as soon as any attachment's
        // extension maps to an image type.
        if (mAttachmentModels == null)
            return false;
        for (AttachmentModel file : mAttachmentModels) {
            if (FileUtil.getFileModelTypeFromExtension(file.getExtension()) == FileUtil.FileType.TYPE_IMAGE)
                return true;
        }
        return false;
    }

    public String getUserId()
    {
        return mUserId;
    }
    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    public String getCommentId() {
        return mCommentId;
    }

    public void setCommentId(String id)
    {
        mCommentId = id;
    }

    public String getReplyId()
    {
        return mReplyId;
    }

    public void setReplyId(String id)
    {
        mReplyId = id;
    }

    public String getDateTime()
    {
        return mDateTime;
    }

    public void setDateTime(String dateTime)
    {
        mDateTime = dateTime;
    }

    public String getFullName()
    {
        return mFullName;
    }

    public void setFullName(String fullName)
    {
        mFullName = fullName;
    }


    public String getReplyToText()
    {
        return mReplyToText;
    }

    public void setReplyToText(String replyToText)
    {
        this.mReplyToText = replyToText;
    }

    public List<AttachmentModel> getAttachmentModels()
    {
        return mAttachmentModels;
    }

    public void setAttachmentModels(List<AttachmentModel> attachmentModels)
    {
        this.mAttachmentModels = attachmentModels;
    }

    public File getFile()
    {
        return mFile;
    }

    public void setFile(File file)
    {
        this.mFile = file;
    }

    public int getSide() {
        return mSide;
    }

    public void setSide(int side) {
        this.mSide = side;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatItemModel that = (ChatItemModel) o;
        // Identity is the pair of user id and comment id. Text, status and attachment changes do
        // not affect equality.
        return Objects.equals(mUserId, that.mUserId) && Objects.equals(mCommentId, that.mCommentId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, keeping equal models in the same hash bucket.
        return Objects.hash(mUserId, mCommentId);
    }

    public boolean isFirstInGroup() {
        return mFirstInGroup;
    }

    public void setFirstInGroup(boolean firstInGroup) {
        this.mFirstInGroup = firstInGroup;
    }

    public String getCommentText() {
        return mCommentText;
    }

    public void setCommentText(String commentText) {
        this.mCommentText = commentText;
    }

    public File getReplyImageFile() {
        return mReplyImageFile;
    }

    public void setReplyImageFile(File replyImageFile) {
        this.mReplyImageFile = replyImageFile;
    }

    public boolean hasReplyImage() {
        return mHasReplyImage;
    }

    public void setHasReplyImage(boolean hasReplyImage) {
        this.mHasReplyImage = hasReplyImage;
    }

    public int getAttachmentMode() {
        return attachmentMode;
    }

    public void setAttachmentMode(int attachmentMode) {
        this.attachmentMode = attachmentMode;
    }

    public File getUploadingFile() {
        return mUploadingFile;
    }

    public void setUploadingFile(File uploadingFile) {
        this.mUploadingFile = uploadingFile;
    }

    public String getProfileImageId() {
        return profileImageId;
    }

    public void setProfileImageId(String profileImageId) {
        this.profileImageId = profileImageId;
    }

    public int getAttachmentType() {
        return mAttachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.mAttachmentType = attachmentType;
    }

    public float[] getContentImageRadius() {
        return contentImageRadius;
    }

    public void setContentImageRadius(float[] contentImageRadius) {
        this.contentImageRadius = contentImageRadius;
    }

    public float[] getContentRadius() {
        return contentRadius;
    }

    public void setContentRadius(float[] contentRadius) {
        this.contentRadius = contentRadius;
    }



    /**
     * Returns the same stored string as getDateTime, with no conversion.
     */
    public String getPersianDateTime() {
        return mDateTime;
    }





    /**
     * Runs the synchronous overload on Util.EXECUTOR_SERVICE. Exactly one of onError or onSuccess
     * is then posted to the main thread.
     */
    public static void generateChatItems(Context context, List<ChatItemJsonHelper> jsonArray, OnVolleyResponseCallback<List<ChatItemModel>> onVolleyResponseCallback) {
        // Only a weak reference is captured. If the context has been collected, get() yields null,
        // and the resulting exception in the worker is reported through onError.
        WeakReference<Context> wrContext = new WeakReference<>(context);
        Util.EXECUTOR_SERVICE.execute(() -> {
            List<ChatItemModel> list = null;
            try {
                list = generateChatItems(wrContext.get(), jsonArray);
            } catch (Exception e) {
                Util.postOnMainThread(() -> onVolleyResponseCallback.onError(ErrorHandlerUtil.generateErrorHelperFromException(wrContext.get(),
                        e, "تولید لیست کامت های تکلیف", ChatItemModel.class)));
                return;
            }

            // The lambda needs an effectively final copy of the result.
            List<ChatItemModel> finalList = list;
            Util.postOnMainThread(() -> onVolleyResponseCallback.onSuccess(finalList));
        });
    }
    /**
     * Builds one model per record, in input order. The position-based grouping and reply lookup
     * both index jsonArray directly, so the list must not change during the call.
     */
    public static List<ChatItemModel> generateChatItems(Context context, List<ChatItemJsonHelper> jsonArray)
      {
        List<ChatItemModel> list = new ArrayList<>();

          // Compared with each record's user id to choose the bubble side.
          String myUser__id = MCS.getMYActiveUser__Id(context);
        // Searched only for the first attachment of each record, to set attachment mode and file.
        File[] folders = FileDownloader.getFolders(context, 31);
          // corner radii of the bubble and its image for each side and group position
          float
                  mainCorner = context.getResources().getDimension(R.dimen.chatItemBigRadius),
                  smallCorner = context.getResources().getDimension(R.dimen.chatItemMediumRedius),
                  replyCorner = context.getResources().getDimension(R.dimen.chatImageWithReplySectionCorner),
                  squareCorner = context.getResources().getDimension(R.dimen.chatImageSquareCorenrRadius),
                  leftFirstContent[] = new float[]{0, mainCorner, mainCorner, smallCorner},
                  leftSingleContent[] = new float[]{0, mainCorner, mainCorner, mainCorner},
                  leftMiddleContent[] = new float[]{smallCorner, mainCorner, mainCorner, smallCorner},
                  leftLastContent[] = new float[]{smallCorner, mainCorner, mainCorner, mainCorner},
                  rightFirstContent[] = new float[]{mainCorner, 0, smallCorner, mainCorner},
                  rightSingleContent[] = new float[]{mainCorner, 0, mainCorner, mainCorner},
                  rightMiddleContent[] = new float[]{mainCorner, smallCorner, smallCorner, mainCorner},
                  rightLastContent[] = new float[]{mainCorner, smallCorner, mainCorner, mainCorner},
                  leftImageRadius[] = new float[]{smallCorner, mainCorner, 0, 0},
                  rightImageRadiusTop[] = new float[]{mainCorner, squareCorner, 0, 0},
                  rightImageRadiusBottom[] = new float[]{mainCorner, smallCorner, 0, 0},
                  replyImageRadius[] = new float[]{replyCorner, replyCorner, 0, 0};
          // Array order for each side: left arrays keep 0 in the first slot and right arrays keep
          // 0 in the second. For example, a left first-in-group bubble gets {0, main, main,
          // small}.
          int size = jsonArray.size();
          for (int i = 0; i < size; i++) {
            ChatItemJsonHelper itemJsonHelper = jsonArray.get(i);

// region setText
            ChatItemModel model = new ChatItemModel();
            model.setFullName(itemJsonHelper.fullName);
            model.setCommentText(itemJsonHelper.commentText);
            model.setDateTime(itemJsonHelper.dateTime);
            model.setCommentId(itemJsonHelper.commentId);
            model.setProfileImageId(itemJsonHelper.userProfileImageId);
            model.setUserId(itemJsonHelper.userId);
            model.setSeenDate(itemJsonHelper.seenDate);
            model.setReceiveDate(itemJsonHelper.receiveDate);
            model.setCommentStatus(itemJsonHelper.commentStatus);
            // Deleted comments skip attachment resolution and keep no reply id, so they also get
            // no reply preview.
            if (model.getCommentStatus() != ChatItemModel.COMMENT_STATUS_DELETED) {
                File[] folder;
                for (AttachmentModel attachment:itemJsonHelper.mAttachmentModelList ) {
                    // Each attachment is looked up in the folder set for its own file type, and
                    // anything unrecognized goes to the general file folders.
                    switch (FileUtil.getFileModelTypeFromExtension(attachment.getExtension()))
                    {
                        case FileUtil.FileType.TYPE_PDF:
                            folder=FileDownloader.getPDFFolders(context);
                            break;
                        case FileUtil.FileType.TYPE_VOICE:
                            folder=FileDownloader.getAudioFolders(context);
                            break;
                        case FileUtil.FileType.TYPE_IMAGE:
                            folder=FileDownloader.getImageFolders(context);
                            break;
                        case FileUtil.FileType.TYPE_VIDEO:
                            folder=FileDownloader.getVideoFolders(context);
                            break;
                            default:
                                folder=FileDownloader.getFileFolders(context);
                    }
                    // A match stores the file and marks the attachment downloaded; no match marks
                    // it not downloaded. The objects changed here are the record's own.
                    File file = FileUtil.findFileByFileId(attachment.getFileId(), folder);
                    if (file != null)
                    {
                        attachment.setFile(file);
                        attachment.setDownloadState(DownloadHelper.STATE_DOWNLOADED);
                    }
                    else{

                        attachment.setDownloadState(DownloadHelper.STATE_NOT_DOWNLOADED);

                    }
                }
                // Shares the record's list, now annotated, instead of copying it.
                model.setAttachmentModels(itemJsonHelper.mAttachmentModelList);
                model.setReplyId(itemJsonHelper.replyToId);

            }
//endregion

//            region setGroup + setSide

            if (i > 0) {
//                set first in group
                if (Objects.equals(model.getUserId(), jsonArray.get(i - 1).userId))
                    model.setFirstInGroup(false);
                else
                    model.setFirstInGroup(true);
                // Each record counts as first when the previous record's user differs, and as last
                // when the next one differs or it is the final record. For user ids A, A, B: index
                // 0 is first but not last, index 1 is last but not first, and index 2 is both.
                if (i < (size - 1)) {
                    if (!Objects.equals(model.getUserId(), jsonArray.get(i + 1).userId))
                        model.setLastInGroup(true);
                    else
                        model.setLastInGroup(false);
                } else if (i == (size - 1)) {
                    model.setLastInGroup(true);
                }
            } else {
                model.setFirstInGroup(true);
                // With more than one record and the same user at index 1, lastInGroup keeps its
                // default false.
                if (i == (size - 1) || !Objects.equals(model.getUserId(), jsonArray.get(i + 1).userId)) {
                    model.setLastInGroup(true);
                }
            }
            if (Objects.equals(model.getUserId(), myUser__id))
                model.setSide(SIDE_RIGHT);
            else
                model.setSide(SIDE_LEFT);

//endregion


                String replyText;
                // Only non-deleted comments have a reply id, because setReplyId runs only inside
                // the status check above.
                if (!TextUtils.isEmpty(model.getReplyId())) {
                    // Linear search for the first record whose comment id equals the reply id. A
                    // target outside this list gives -1, and no preview text is set.
                    int replyPosition = findReplyCommentPosition(itemJsonHelper.replyToId, jsonArray);

                    if (replyPosition != -1) {
                        replyText = jsonArray.get(replyPosition).commentText;
                        ChatItemJsonHelper replyToComment = jsonArray.get(replyPosition);
                        // The target's first attachment decides the preview: an image sets the
                        // reply image, and empty text is replaced by a label or the file name.
                        if (replyToComment.mAttachmentModelList != null && replyToComment.mAttachmentModelList.size() > 0) {
                            int fileModelTypeFromExtension = FileUtil.getFileModelTypeFromExtension(replyToComment.mAttachmentModelList.get(0).getExtension());
                            if (fileModelTypeFromExtension == FileUtil.FileType.TYPE_IMAGE) {
                                model.setHasReplyImage(true);
                                // The reply image file stays null when it is not found locally,
                                // while hasReplyImage is still true.
                                model.setReplyImageFile(FileUtil.findFileByFileId(replyToComment.mAttachmentModelList.get(0).getFileId(), FileDownloader.getImageFolders(context)));
                                if (TextUtils.isEmpty(replyText))
                                    replyText = context.getString(R.string.picture);
                            } else {
                                model.setHasReplyImage(false);
                                if (TextUtils.isEmpty(replyText)) {
                                    if (fileModelTypeFromExtension == FileUtil.FileType.TYPE_VOICE)
                                        replyText = context.getString(R.string.audio_file);
                                    else
                                        replyText = replyToComment.mAttachmentModelList.get(0).getOriginalFileName();
                                }
                            }

                        }
                        // Caps the preview at 80 characters. A 120-character text keeps characters
                        // 0 to 79, and a 30-character text is kept whole.
                        replyText = replyText.substring(0, Math.min(80, replyText.length()));
                        model.setReplyToText(replyText);

                    }


                }


                // Reads the record's raw list, so deleted comments that carry attachments still
                // get a mode and type. Only the first attachment is considered.
                if (itemJsonHelper.mAttachmentModelList != null && itemJsonHelper.mAttachmentModelList.size() > 0) {

                    File attachmentFile = FileUtil.findFileByFileId(itemJsonHelper.mAttachmentModelList.get(0).getFileId(), folders);
                    if (attachmentFile != null) {
                        model.setAttachmentMode(ATTACHMENT_MODE_NORMAL);
                        model.setFile(attachmentFile);
                    } else {
                        model.setAttachmentMode(ATTACHMENT_MODE_DOWNLOAD);

                    }
                    switch (FileUtil.getFileModelTypeFromExtension(itemJsonHelper.mAttachmentModelList.get(0).getExtension())) {
                        case FileUtil.FileType.TYPE_VOICE:
                            model.setAttachmentType(ATTACHMENT_TYPE_AUDIO);
                            break ;
                        case FileUtil.FileType.TYPE_IMAGE:
                            model. setAttachmentType(ATTACHMENT_TYPE_IMAGE);
                            break;
                        default:
                            model.setAttachmentType( ATTACHMENT_TYPE_FILE);
                    }
                }
                // Radius choice depends on side, whether a reply preview exists, and group
                // position. First-only, single, last and middle each get their own bubble array.
                if (model.getSide() == SIDE_LEFT) {
                    if (TextUtils.isEmpty(model.getReplyId())) {
                        if (model.isFirstInGroup() && !model.isLastInGroup()) {
                            model.setContentRadius(leftFirstContent);
                            // Without a reply, a left first or single bubble uses replyImageRadius
                            // for its image, and a left last or middle bubble uses
                            // leftImageRadius.
                            model.setContentImageRadius(replyImageRadius);
                        } else if (model.isFirstInGroup() && model.isLastInGroup()) {
                            model.setContentRadius(leftSingleContent);
                            model.setContentImageRadius(replyImageRadius);
                        } else if (model.isLastInGroup()) {
                            model.setContentRadius(leftLastContent);
                            model.setContentImageRadius(leftImageRadius);
                        } else {
                            model.setContentRadius(leftMiddleContent);
                            model.setContentImageRadius(leftImageRadius);
                        }
                    } else {
                        if (model.isFirstInGroup() && !model.isLastInGroup()) {
                            model.setContentRadius(leftFirstContent);
                        } else if (model.isFirstInGroup() && model.isLastInGroup()) {
                            model.setContentRadius(leftSingleContent);
                        } else if (model.isLastInGroup()) {
                            model.setContentRadius(leftLastContent);
                        } else {
                            model.setContentRadius(leftMiddleContent);
                        }
                        // With a reply preview, the image always uses replyImageRadius, whatever
                        // the group position.
                        model.setContentImageRadius(replyImageRadius);
                    }
                } else {
                    if (TextUtils.isEmpty(model.getReplyId())) {
                        if (model.isFirstInGroup() && !model.isLastInGroup()) {
                            model.setContentRadius(rightFirstContent);
                            // Without a reply, a right first or single bubble uses the top image
                            // radius; last and middle bubbles use the bottom one.
                            model.setContentImageRadius(rightImageRadiusTop);
                        } else if (model.isFirstInGroup() && model.isLastInGroup()) {
                            model.setContentRadius(rightSingleContent);
                            model.setContentImageRadius(rightImageRadiusTop);
                        } else if (model.isLastInGroup()) {
                            model.setContentRadius(rightLastContent);
                            model.setContentImageRadius(rightImageRadiusBottom);
                        } else {
                            model.setContentRadius(rightMiddleContent);
                            model.setContentImageRadius(rightImageRadiusBottom);
                        }
                    } else {
                        if (model.isFirstInGroup() && !model.isLastInGroup()) {
                            model.setContentRadius(rightFirstContent);
                        } else if (model.isFirstInGroup() && model.isLastInGroup()) {
                            model.setContentRadius(rightSingleContent);
                        } else if (model.isLastInGroup()) {
                            model.setContentRadius(rightLastContent);
                        } else {
                            model.setContentRadius(rightMiddleContent);
                        }
                        model.setContentImageRadius(replyImageRadius);
                    }
                }


                list.add(model);


        }
        return list;
    }

    /**
     * Returns the index of the first record whose commentId equals replyToId, using
     * Objects.equals, or -1 when none matches.
     */
    private static int findReplyCommentPosition(String replyToId, List<ChatItemJsonHelper> jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            if (Objects.equals(replyToId, jsonArray.get(i).commentId)) {
                return i;
            }
        }
        return -1;
    }

    public  boolean isLastInGroup() {
        return lastInGroup;
    }

    public void setLastInGroup(boolean lastInGroup) {
        this.lastInGroup = lastInGroup;
    }




    public String getSendingId() {
        return mSendingId;
    }

    public void setSendingId(String sendingId) {
        mSendingId = sendingId;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    public void setReceiverId(String receiverId) {
        this.mReceiverId = receiverId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSourceFileName()
    {
        return mSourceFileName;
    }
    public void setSourceFileName(String sourceFileName)
    { this.mSourceFileName = sourceFileName;}

    public int getSendStatus() {
        return mSendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.mSendStatus = sendStatus;
    }

    public int getCommentStatus() {
        return mCommentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.mCommentStatus = commentStatus;
    }

    public boolean isDeleting() {
        return mDeleting;
    }

    public void setDeleting(boolean deleting) {
        this.mDeleting = deleting;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        this.mDownloading = downloading;
    }

    public PlayerHelper getPlayerHelper() {
        return mPlayerHelper;
    }

    public void setPlayerHelper(PlayerHelper playerHelper) {
        this.mPlayerHelper = playerHelper;
    }

    public String getReceiveDate() {
        return mReceiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.mReceiveDate = receiveDate;
    }

    public String getSeenDate() {
        return mSeenDate;
    }

    public void setSeenDate(String seenDate) {
        this.mSeenDate = seenDate;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.mErrorInfo = errorInfo;
    }

//endregion



}
