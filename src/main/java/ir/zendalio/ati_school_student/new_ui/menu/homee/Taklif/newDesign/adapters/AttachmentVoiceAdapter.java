/*
 * Lists voice attachments, each with a SmartPlayer, and remembers the player that last started so
 * the host can reset it through resetMediaPlayer. The audio folders are fetched once in the
 * constructor. Each bind searches them for a file matching the item's file id and gives the player
 * either the local file or only the id. Long presses go to an optional listener and are consumed
 * only while one is set.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.customViews.SmartPlayer;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.io.File;
import java.util.List;

public class AttachmentVoiceAdapter extends RecyclerView.Adapter<AttachmentVoiceAdapter.VoiceViewHolder> {

    private List<AttachmentModel> mAttachmentModels;
    /**
     * The set of folders is fixed at construction, but their contents are searched again on every
     * bind.
     */
    private File[] voiceFolders;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    /**
     * Only one player is remembered: starting a second player overwrites this field. Because
     * onStop does nothing, the field stays set after playback stops.
     */
    private SmartPlayer currentPlayingSmartPlayer;

    public AttachmentVoiceAdapter(Context context, List<AttachmentModel> list) {
        this.mAttachmentModels = list;
        voiceFolders = FileDownloader.getAudioFolders(context);
    }

    @NonNull
    @Override
    public VoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_player, parent, false);
        return new VoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceViewHolder holder, int position) {
        holder.bindView(mAttachmentModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mAttachmentModels.size();
    }

    public void setOnAttachmentLongClickListener(OnListItemLongClickListener<AttachmentModel> onAttachmentLongClickListener) {
        this.mOnAttachmentLongClickListener = onAttachmentLongClickListener;
    }

    /**
     * Does nothing until some row's player has started.
     */
    public void resetMediaPlayer() {
        if (currentPlayingSmartPlayer != null) {
            currentPlayingSmartPlayer.resetMediaPlayer();
        }
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {

        SmartPlayer mSmartPlayer;

        public VoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            mSmartPlayer = itemView.findViewById(R.id.attachment_voice_smartPlayer);
            mSmartPlayer.setOnPlayListener(new OnPlayListener() {
                @Override
                public void onPlay(String fileName, File file, PlayButton playButton) {
                    // mSmartPlayer is this holder's own player, so the field records which row
                    // started playing.
                    currentPlayingSmartPlayer = mSmartPlayer;
                }

                @Override
                public void onStop(String fileName, File file, PlayButton playButton) {

                }
            });
        }

        void bindView(AttachmentModel data) {
            File file = FileUtil.findFileByFileId(data.getFileId(), voiceFolders);
            // With no local match the player gets only the id and true. With a match it gets the
            // id and false, and then the local file.
            if (file == null) {
                mSmartPlayer.setFileId(data.getFileId(), true);
            } else {
                mSmartPlayer.setFileId(data.getFileId(), false);
                mSmartPlayer.setDownloadedVoiceFile(file);
            }
            // The handler is rebuilt on every bind so it reports the model bound most recently,
            // with the position read at press time.
            mSmartPlayer.setOnLongClickListener(view -> {
                if (mOnAttachmentLongClickListener != null) {
                    mOnAttachmentLongClickListener.onItemLongClick(getAdapterPosition(), data);
                    return true;
                } else {
                    return false;
                }
            });
        }
    }
}
