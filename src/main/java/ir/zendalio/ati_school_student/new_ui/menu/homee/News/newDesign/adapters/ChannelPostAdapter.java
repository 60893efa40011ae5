/*
 * Shows channel posts in a RecyclerView, inflating a left or right bubble layout from each post's
 * side, and lets a text filter narrow the list. Two list fields are kept: mChannelPostModels is
 * what the RecyclerView displays, and mChannelPostModelsCopy is the full list the filter searches.
 * They point to one object until a filter publishes a narrower list. Callers report download,
 * playback, sending, deletion and comment changes through the public methods, which find the
 * post's position and call notifyItemChanged with a payload object or string. The payload branch
 * of onBindViewHolder turns each payload into a small view update, often forwarded to the nested
 * HorizontalAttachmentsAdapter2 built in bindView.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelPostModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HorizontalAttachmentsAdapter2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.DownloadHelper;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.PlayerHelper;
import ir.belmevik.playstopdwonloadbutton.PlayButton;
import ir.belmevik.smartprogressimageview.SmartProgressImageView;
import ir.belmevik.smartroundviewgroup.SmartRoundFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChannelPostAdapter extends RecyclerView.Adapter<ChannelPostAdapter.ChannelPostViewHolder> implements Filterable {
    /**
     * List the RecyclerView shows; positions given to notify calls and returned by
     * getAdapterPosition index into this list.
     */
    private List<ChannelPostModel> mChannelPostModels;
    /**
     * Full, unfiltered list that the filter searches and addPost appends to; it is the same object
     * as mChannelPostModels whenever no narrower filter result is showing.
     */
    private List<ChannelPostModel> mChannelPostModelsCopy;
    /**
     * Listener fields stay null until their setters run; the view holder checks them for null
     * before calling, except the more-click and attachment long-click listeners, which are handed
     * to each nested attachments adapter as they are.
     */
    private OnPlayListener mOnPlayListener;
    private OnListItemClickListener<List<AttachmentModel>> mOnMoreClickListener;
    private OnAttachmentItemClickListener mOnAttachmentItemClickListener;
    private OnListItemClickListener<ChannelPostModel> mOnErrorClickListener;
    private OnListItemClickListener<ChannelPostModel> mOnAddCommentClickListener;
    private OnListItemClickListener<ChannelPostModel> mOnPostItemClickListener;
    /**
     * Combined with each post's own flag in bindView; setting it does not notify, so only later
     * binds see the change.
     */
    private boolean mChannelCommentEnabled;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    public ChannelPostAdapter(List<ChannelPostModel> channelPostModels) {
        mChannelPostModels = channelPostModels;
        // Both fields share one list object, so no filter is active at the start and addPost
        // notifies insertions.
        mChannelPostModelsCopy=mChannelPostModels;
    }

    @NonNull
    @Override
    public ChannelPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // getItemViewType returns the post's side, so the view type chooses the layout; any side
        // other than SIDE_LEFT gets the right-side layout.
        if (viewType==ChannelPostModel.SIDE_LEFT){
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_post_left_side_layout,parent,false);
        }else {
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_post_right_side_layout,parent,false);
        }

        return new ChannelPostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelPostViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload list means a partial update: each payload is applied in order
        // without a full rebind, and payloads of other types are skipped. An empty list, such as
        // one from a plain notifyItemChanged(position), goes to super, which calls the
        // two-argument onBindViewHolder and so bindView.
        if (payloads.size() > 0) {
            for (Object payload : payloads) {
                if (payload instanceof DownloadHelper) {
                    DownloadHelper downloadHelper = (DownloadHelper) payload;
                    // state 3: in progress, 1: downloaded, 2: failed
                    if (downloadHelper.state == DownloadHelper.STATE_DOWNLOADING) {
                        holder.attachmentProgressChanged(downloadHelper);
                    } else if (downloadHelper.state == DownloadHelper.STATE_DOWNLOADED) {
                        holder.attachmentDownloaded(downloadHelper);
                    } else if (downloadHelper.state == DownloadHelper.STATE_NOT_DOWNLOADED) {
                        holder.attachmentDownloadFailed(downloadHelper);
                    }
                } else if (payload instanceof PlayerHelper) {
                    PlayerHelper playHelper = (PlayerHelper) payload;
                    // PLAY and PLAYING both mark the attachment as playing, and STOP and PAUSE
                    // both mark it as ended, so the holder sees only two states.
                    if (playHelper .playType==PlayerHelper.PLAY_TYPE_PLAY||playHelper .playType==PlayerHelper.PLAY_TYPE_PLAYING) {
                        holder.attachmentAudioPlayStarted(playHelper);
                    } else if (playHelper .playType==PlayerHelper.PLAY_TYPE_STOP||playHelper .playType==PlayerHelper.PLAY_TYPE_PAUSE) {
                        holder.attachmentAudioPlayEnded(playHelper);
                    }
                }else if (Objects.equals("post_sent",payload)){
                    // Once the post is sent, the sending indicator is stopped and hidden without
                    // rebinding the row.
                    holder.mSendingProgress.stopAnimation();
                    holder.mSendingProgress.setVisibility(View.GONE);
                }else if (Objects.equals("post_sending_failed",payload)){
                    holder.mSendingProgress.loadingDone(SmartProgressImageView.EndAnimType.TYPE_FAILED);

                }else if (Objects.equals("resend_post",payload)){
                    holder.mSendingProgress.startLoading();
                }else if (Objects.equals("update_comment_count",payload)){
                    // Reads the count from the model rather than the payload, so
                    // updateCommentCount must store the new count before it notifies.
                    int commentCount = mChannelPostModels.get(position).getCommentCount();
                    if (commentCount == 0) {
                        holder.txtComment.setText(R.string.post_comment);
                    } else {
                        holder.txtComment.setText(holder.itemView.getContext().getString(R.string.comments_S,commentCount));
                    }
                }else if (Objects.equals("post_is_updating",payload)){
                    // Dims the row to half opacity and disables it while an edit is in flight;
                    // bindView resets both, so a recycled holder does not keep this look.
                    holder.itemView.setAlpha(0.5f);
                    holder.itemView.setEnabled(false);

                }else if (Objects.equals("post_updating_failed",payload)){
                    holder.itemView.setAlpha(1.0f);
                    holder.itemView.setEnabled(true);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelPostViewHolder holder, int position) {
        // Full bind, used on creation, on recycling and for changes that carry no payload.
        holder.bindView(mChannelPostModels.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return mChannelPostModels.get(position).getSide();
    }


    @Override
    public int getItemCount() {
        return mChannelPostModels.size();
    }


    public void setOnPlayListener(@Nullable OnPlayListener onPlayListener) {
        this.mOnPlayListener = onPlayListener;
    }

    public void setOnMoreClickListener(OnListItemClickListener<List<AttachmentModel>> eventListener) {
        this.mOnMoreClickListener = eventListener;
    }

    /**
     * Each callback gets the tapped attachment plus the post that owns it, which the wrappers
     * created in bindView fill in.
     */
    public interface OnAttachmentItemClickListener {
        void onAttachmentDownloadClicked(AttachmentModel attachment,ChannelPostModel post);

        void onAttachmentCancelClicked(AttachmentModel attachment,ChannelPostModel post);

        void onAttachmentClicked(AttachmentModel attachment,ChannelPostModel post);

    }

    public void setOnAttachmentItemClickListener(@Nullable OnAttachmentItemClickListener eventListener) {
        this.mOnAttachmentItemClickListener = eventListener;
    }

    /**
     * Replaces both references with the new list, which drops any active filter, and redraws every
     * row.
     */
    public void setList(@Nullable List<ChannelPostModel> channelPostModels) {
        mChannelPostModels = channelPostModels;
        mChannelPostModelsCopy = mChannelPostModels;
        notifyDataSetChanged();
    }

    /**
     * Appends to the full list. When no filter is showing, the displayed list is the same object,
     * so the post becomes its last item: with five posts it lands at index 5 and
     * notifyItemInserted(5) runs. While a filter result is shown, the new post is not in it and
     * nothing is notified.
     */
    public void addPost(ChannelPostModel channelPostModel) {
        mChannelPostModelsCopy.add(channelPostModel);
        if (mChannelPostModels == mChannelPostModelsCopy) {
            notifyItemInserted(mChannelPostModels.size() - 1);
        }

    }


    /**
     * Scans the displayed list from front to back and updates only the first post whose id
     * matches; a post absent from the displayed list is left unchanged.
     */
    public void updateCommentCount(String postId, int commentCount) {
        for (int i = 0, size = mChannelPostModels.size(); i < size; i++) {
            if (Objects.equals(mChannelPostModels.get(i).getPostId(), postId)) {
                mChannelPostModels.get(i).setCommentCount(commentCount);
                // The payload limits the rebind to the comment label.
                notifyItemChanged(i,"update_comment_count");
                break;
            }
        }
    }

    public void attachmentProgress(String fileId, ChannelPostModel channelPostModel, int progress) {
        // indexOf compares with ChannelPostModel.equals and looks only in the displayed list; on
        // -1 no row is notified. The other attachment, audio and update methods below use the same
        // lookup.
        int position = mChannelPostModels.indexOf(channelPostModel);
        if (position != -1) {
            // A new DownloadHelper is made for each event and carries the file id and progress to
            // the payload branch, which forwards it to the nested attachments adapter.
            DownloadHelper downloadHelper = new DownloadHelper();
            downloadHelper.fileId = fileId;
            downloadHelper.progress = progress;
            downloadHelper.state = DownloadHelper.STATE_DOWNLOADING;
            notifyItemChanged(position, downloadHelper);
        }
    }

    public void attachmentDownloaded(String fileId,ChannelPostModel channelPostModel, File file) {
        int position = mChannelPostModels.indexOf(channelPostModel);
        if (position != -1) {
            DownloadHelper downloadHelper = new DownloadHelper();
            downloadHelper.fileId = fileId;
            // Only the downloaded event carries the File; the progress and failure payloads leave
            // it unset.
            downloadHelper.file=file;
            downloadHelper.state = DownloadHelper.STATE_DOWNLOADED;
            notifyItemChanged(position, downloadHelper);
        }
    }

    public void attachmentDownloadedFailed(String fileId, ChannelPostModel channelPostModel) {
        int position = mChannelPostModels.indexOf(channelPostModel);
        if (position != -1) {
            DownloadHelper downloadHelper = new DownloadHelper();
            downloadHelper.fileId = fileId;
            downloadHelper.state = DownloadHelper.STATE_NOT_DOWNLOADED;
            notifyItemChanged(position, downloadHelper);
        }
    }

    /**
     * Audio start and pause only send a PlayerHelper payload and change no model field.
     */
    public void audioStarted(String fileId,ChannelPostModel channelPostModel){
        int position = mChannelPostModels.indexOf(channelPostModel);
        if (position != -1) {
            PlayerHelper playerHelper=new PlayerHelper();
            playerHelper.playType=PlayerHelper.PLAY_TYPE_PLAY;
            playerHelper.fileId=fileId;
            notifyItemChanged(position,playerHelper);
        }
    }
    public void audioPaused(String fileId,ChannelPostModel channelPostModel){
        int position = mChannelPostModels.indexOf(channelPostModel);
        if (position != -1) {
            PlayerHelper playerHelper=new PlayerHelper();
            playerHelper.playType=PlayerHelper.PLAY_TYPE_PAUSE;
            playerHelper.fileId=fileId;
            notifyItemChanged(position,playerHelper);
        }
    }

    public void postSent(@NonNull ChannelPostModel sendingPost, ChannelPostModel sentPost) {

        // Searches from the end, so when several displayed posts share a sending id the newest one
        // is updated. Status and the sent post's id are written onto the entry before the payload,
        // so a later full bind shows it as sent.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (Objects.equals(mChannelPostModels.get(i).getSendingId(), sendingPost.getSendingId())) {
                mChannelPostModels.get(i).setSendStatus(ChannelPostModel.SEND_STATUS_SENT);
                mChannelPostModels.get(i).setPostId(sentPost.getPostId());
                notifyItemChanged(i,"post_sent");
                break;
            }
        }
    }

    public void postSendingFailed(@NonNull ChannelPostModel sendingPost, String errorMessage) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (Objects.equals(mChannelPostModels.get(i).getSendingId(), sendingPost.getSendingId())) {
                // The stored message is what lets a click on the sending indicator reach
                // mOnErrorClickListener in bindView.
                mChannelPostModels.get(i).setSendStatus(ChannelPostModel.SEND_STATUS_SENDING_FAILED);
                mChannelPostModels.get(i).setErrorMessage(errorMessage);
                notifyItemChanged(i, "post_sending_failed");
                break;
            }
        }
    }

    public void setOnErrorClickListener(OnListItemClickListener<ChannelPostModel> eventListener) {
        this.mOnErrorClickListener = eventListener;
    }

    public void setOnAddCommentClickListener(OnListItemClickListener<ChannelPostModel> eventListener) {
        this.mOnAddCommentClickListener = eventListener;
    }

    /**
     * Returns the text of the last displayed post, or an empty string when nothing is displayed;
     * while a filter is active this is the last match, not the last post overall.
     */
    public String getLastMessage() {
        if (mChannelPostModels.size() == 0) {
            return "";
        } else {
            return mChannelPostModels.get(mChannelPostModels.size() - 1).getPostText();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<ChannelPostModel> filteredList = new ArrayList<>();
                // A post matches when Util.contains finds the query in its text or in its author's
                // full name; for example, a post whose author name matches is kept even if its
                // text does not.
                if (!TextUtils.isEmpty(text)) {
                    for (ChannelPostModel item : mChannelPostModelsCopy) {
                        if (Util.contains(item.getPostText(), text) || Util.contains(item.getUserFullName(), text)) {
                            filteredList.add(item);
                        }
                    }
                } else {
                    // An empty query returns the full list object itself, so after publishing the
                    // two fields are the same object again and addPost notifies insertions once
                    // more.
                    filteredList = mChannelPostModelsCopy;
                }
                FilterResults results = new FilterResults();
                results.count = filteredList.size();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence filterText, FilterResults results) {
                // performFiltering puts a List<ChannelPostModel> in values on both of its
                // branches, which is what this cast expects.
                List<ChannelPostModel> filteredList = ((List<ChannelPostModel>) results.values);
                // The lambda is the only place the filtered list becomes the displayed list;
                // Util.manageFilterablePublishResult receives the old list, the new list, that
                // lambda and this adapter.
                Util.manageFilterablePublishResult(mChannelPostModels, filteredList, () -> mChannelPostModels = filteredList, ChannelPostAdapter.this);
            }
        };
    }

    public void setOnPostItemClickListener(OnListItemClickListener<ChannelPostModel> mOnPostItemClickListener) {
        this.mOnPostItemClickListener = mOnPostItemClickListener;
    }

    public void resendPost(ChannelPostModel post) {
        // Only restarts the sending animation through a payload; the model's send status is left
        // as it is.
        for (int i=0,size=mChannelPostModels.size();i<size;i++){
            if (Objects.equals(mChannelPostModels.get(i).getSendingId(),post.getSendingId())){
                notifyItemChanged(i,"resend_post");
                break;
            }
        }
    }

    public void onPostIsUpdating(ChannelPostModel post) {
        // On -1 nothing happens, so a post outside the displayed list is not dimmed.
        int position=mChannelPostModels.indexOf(post);
        if (position!=-1){
            notifyItemChanged(position,"post_is_updating");
        }
    }

    public void onUpdatingFailed(ChannelPostModel post) {
        int position=mChannelPostModels.indexOf(post);
        if (position!=-1){
            notifyItemChanged(position,"post_updating_failed");
        }
    }


    /**
     * Turns the post into a deletion notice: its status is set to deleted, its attachments are
     * emptied and its text is replaced by message. The plain notifyItemChanged forces a full
     * bindView, which hides the comment button, divider and date for deleted posts.
     */
    public void postDeleted(ChannelPostModel post,String message) {
        int position=mChannelPostModels.indexOf(post);
        if (position!=-1){
            mChannelPostModels.get(position).setStatus(ChannelPostModel.POST_STATUS_DELETED);
            mChannelPostModels.get(position).setAttachments(new ArrayList<>());
            mChannelPostModels.get(position).setPostText(message);
            notifyItemChanged(position);
        }
    }

    /**
     * Stores the post's own comment permission and fully rebinds, so the comment button reflects
     * it together with mChannelCommentEnabled.
     */
    public void postPermissionUpdated(ChannelPostModel post,boolean postCommentEnabled) {
        int position=mChannelPostModels.indexOf(post);
        if (position!=-1){
            mChannelPostModels.get(position).setCommentEnabled(postCommentEnabled);
            notifyItemChanged(position);
        }
    }

    public void setChannelCommentEnabled(boolean channelCommentEnabled) {
        mChannelCommentEnabled=channelCommentEnabled;
    }

    public void setOnAttachmentLongClickListener(OnListItemLongClickListener<AttachmentModel> eventListener) {
        this.mOnAttachmentLongClickListener=eventListener;
    }



    /**
     * Holds one row's views. Click listeners set in the constructor look the post up at click
     * time, while listeners that need the bound model are installed again in each bindView.
     */
    public class ChannelPostViewHolder extends RecyclerView.ViewHolder{
        TextView txtUserFullName;
        TextView txtPostText;
        TextView txtComment;
        TextView txtDate;
        SmartProfileImageView imgProfile;
        RecyclerView attachmentsRecyclerView;
        SmartRoundFrameLayout mAttachmentContainer;
        View containerRipple;
        SmartProgressImageView mSendingProgress;
        View addCommentButton;
        View divider;
        /**
         * Column count of the attachments grid, read once from the attachment_span_count integer
         * resource.
         */
        int spanCount;
        public ChannelPostViewHolder(@NonNull View itemView) {
            super(itemView);
            txtUserFullName = itemView.findViewById(R.id.item_channel_post_txtFullName);
            txtPostText = itemView.findViewById(R.id.item_channel_post_txtPostText);
            txtComment = itemView.findViewById(R.id.item_channel_post_txtComment);
            txtDate = itemView.findViewById(R.id.item_channel_post_txtDate);
            imgProfile = itemView.findViewById(R.id.item_channel_post_imgProfile);
            attachmentsRecyclerView = itemView.findViewById(R.id.item_channel_post_attachmentsRecyclerView);
            mAttachmentContainer = itemView.findViewById(R.id.item_channel_post_attachmentsContainer);
            containerRipple = itemView.findViewById(R.id.item_channel_post_contentRipple);
            mSendingProgress = itemView.findViewById(R.id.item_channel_post_sendingProgress);
            txtDate = itemView.findViewById(R.id.item_channel_post_txtDate);
            addCommentButton = itemView.findViewById(R.id.item_channel_post_imgCommentRoot);
            divider = itemView.findViewById(R.id.divider);
            spanCount = itemView.getResources().getInteger(R.integer.attachment_span_count);

            // These listeners are attached once per holder and find the post by getAdapterPosition
            // when clicked, so they follow the holder across rebinds and recycling.
            addCommentButton.setOnClickListener(v -> {
                if (mOnAddCommentClickListener != null) {
                    mOnAddCommentClickListener.onItemClicked(getAdapterPosition(), mChannelPostModels.get(getAdapterPosition()));
                }
            });

            containerRipple.setOnClickListener(v -> {
                if (mOnPostItemClickListener != null) {
                    mOnPostItemClickListener.onItemClicked(getAdapterPosition(), mChannelPostModels.get(getAdapterPosition()));
                }
            });
            txtPostText.setOnClickListener(v -> {
                if (mOnPostItemClickListener != null) {
                    mOnPostItemClickListener.onItemClicked(getAdapterPosition(), mChannelPostModels.get(getAdapterPosition()));
                }
            });
        }

        void bindView(final ChannelPostModel model){
            // Alpha and enabled state are reset first because the post_is_updating payload may
            // have dimmed this holder while it showed another post.
            itemView.setAlpha(1.0f);
            itemView.setEnabled(true);
            // The name and profile views are null-checked, so a layout may leave them out.
            if (txtUserFullName != null) {
                txtUserFullName.setText(model.getUserFullName());
            }
            txtPostText.setText(model.getPostText());
            txtDate.setText(model.getDate());
            // status 0: deleted post
            if (model.getStatus()==ChannelPostModel.POST_STATUS_DELETED){
                addCommentButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                txtDate.setVisibility(View.GONE);
            }else {
                txtDate.setVisibility(View.VISIBLE);

                // The comment button shows only when both the post and the channel allow comments.
                if (model.isCommentEnabled()&&mChannelCommentEnabled) {
                    addCommentButton.setVisibility(View.VISIBLE);
                }else {
                    addCommentButton.setVisibility(View.GONE);
                }
                // Zero shows the plain post_comment label; otherwise the count fills the
                // comments_S format, so a count of 3 gives that string formatted with 3.
                if (model.getCommentCount() == 0) {
                    txtComment.setText(R.string.post_comment);
                } else {
                    txtComment.setText(itemView.getContext().getString(R.string.comments_S,model.getCommentCount()));
                }
            }
            if (imgProfile != null) {
                imgProfile.setImageId(model.getProfileImageId());

            }
            //sending to server error
            if (mSendingProgress != null) {
                // Set on every bind so the click uses the model now bound; it reaches
                // mOnErrorClickListener only when that model has an error message, which
                // postSendingFailed sets.
                mSendingProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(model.getErrorMessage()) && mOnErrorClickListener != null) {
                            mOnErrorClickListener.onItemClicked(getAdapterPosition(), model);
                        }
                    }
                });

            }


            // Sending state is shown only for right-side posts.
            if (model.getSide() == ChannelPostModel.SIDE_RIGHT) {//if message is in right side
                if (mSendingProgress != null) {
                    // send status 3: sending, 4: failed
                    if (model.getSendStatus() == ChannelPostModel.SEND_STATUS_SENDING) {

                        mSendingProgress.setVisibility(View.VISIBLE);
                        mSendingProgress.startLoading();

                    } else if (model.getSendStatus() == ChannelPostModel.SEND_STATUS_SENDING_FAILED) {
                        mSendingProgress.setVisibility(View.VISIBLE);
                        // A full bind sets the failed icon directly, while the post_sending_failed
                        // payload instead ends the loading animation with TYPE_FAILED.
                        mSendingProgress.setImageResource(R.drawable.ic_send_failed);
                    } else {
                        mSendingProgress.setVisibility(View.GONE);
                    }
                }
            }

            if (model.hasAttachment()) {
                divider.setVisibility(View.GONE);
                mAttachmentContainer.setVisibility(View.VISIBLE);
                // A new grid manager and attachments adapter are built on every bind, so the
                // nested adapter holds the current post's attachments and callbacks.
                attachmentsRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
                HorizontalAttachmentsAdapter2 attachmentsAdapter = new HorizontalAttachmentsAdapter2(itemView.getContext(), model.getAttachments());
                attachmentsAdapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
                // Wraps the nested adapter's callbacks to add the owning post model before passing
                // them on, and drops them when no listener is set.
                attachmentsAdapter.setOnPlayListener(new OnPlayListener() {
                    @Override
                    public void onPlay(String fileId, File file, PlayButton playButton) {
                       if (mOnPlayListener!=null){
                           mOnPlayListener.onPlay(fileId,file,playButton,model);
                       }
                    }

                    @Override
                    public void onStop(String fileId, File file, PlayButton playButton) {
                        if (mOnPlayListener!=null){
                            mOnPlayListener.onStop(fileId,file,playButton,model);
                        }
                    }
                });
                attachmentsAdapter.setOnMoreClickListener(mOnMoreClickListener);
                attachmentsAdapter.setOnAttachmentListener(new HorizontalAttachmentsAdapter2.OnAttachmentItemListener() {
                    @Override
                    public void onDownload(AttachmentModel attachment) {
                        if (mOnAttachmentItemClickListener!=null){
                            mOnAttachmentItemClickListener.onAttachmentDownloadClicked(attachment,model);
                        }
                    }

                    @Override
                    public void onCancelDownload(AttachmentModel attachment) {
                        if (mOnAttachmentItemClickListener!=null){
                            mOnAttachmentItemClickListener.onAttachmentCancelClicked(attachment,model);
                        }
                    }

                    @Override
                    public void onClicked(AttachmentModel attachment) {
                        if (mOnAttachmentItemClickListener!=null){
                            mOnAttachmentItemClickListener.onAttachmentClicked(attachment,model);
                        }
                    }
                });
                attachmentsRecyclerView.setAdapter(attachmentsAdapter);
                attachmentsRecyclerView.setFocusable(false);
            } else {

                // Relies on the comment button's visibility set earlier in this bind, so this
                // block must stay after the status branch: the divider shows only beneath a
                // visible comment button.
                if (addCommentButton.getVisibility()==View.VISIBLE){
                    divider.setVisibility(View.VISIBLE);
                }else {
                    divider.setVisibility(View.GONE);
                }
                mAttachmentContainer.setVisibility(View.GONE);
            }

            // A long press on the post body copies its text and returns true to consume the event.
            containerRipple.setOnLongClickListener(view1 -> {
                Util.copyToClipboard(view1.getContext(), model.getPostText());
                Toast.makeText(view1.getContext(), R.string.text_copied, Toast.LENGTH_SHORT).show();
                return true;
            });
        }
        /**
         * Each forwarder below checks that the current post has attachments and that the nested
         * adapter is a HorizontalAttachmentsAdapter2 before passing the helper on; instanceof is
         * also false when no adapter is set.
         */
        void attachmentProgressChanged(DownloadHelper downloadHelper) {
            if (mChannelPostModels.get(getAdapterPosition()).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).progressChanged(downloadHelper);
                }
            }
        }

        void attachmentDownloaded(DownloadHelper downloadHelper) {
            if (mChannelPostModels.get(getAdapterPosition()).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ( (HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).fileDownloaded(downloadHelper);
                }
            }
        }

        void attachmentDownloadFailed(DownloadHelper downloadHelper) {
            if (mChannelPostModels.get(getAdapterPosition()).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).downloadFailed(downloadHelper);
                }
            }
        }
        void attachmentAudioPlayEnded( PlayerHelper playHelper) {
            if (mChannelPostModels.get(getAdapterPosition()).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).audioEnded(playHelper);
                }
            }
        }
        void attachmentAudioPlayStarted(PlayerHelper playHelper) {
            if (mChannelPostModels.get(getAdapterPosition()).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).audioPlayed(playHelper);
                }
            }
        }
    }
}
