/*
 * Lists voice clips, each row holding a SmartPlayer and a delete button, as a ListAdapter: the
 * host submits whole lists and DiffUtil works out the changes. Binding gives the player the
 * model's local file when it has one, and otherwise its file id with the flag true. The flag is
 * the same value the other voice adapter passes when no local copy is found. Delete taps go to the
 * single optional listener with the row's current position and item.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.customViews.SmartPlayer;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;

import java.io.File;
import java.util.Objects;

public class AttachedVoiceAdapter extends ListAdapter<AttachedVoiceModel, AttachedVoiceAdapter.AttachmentVoiceViewHolder> {

    private Context mContext;

    private OnDeleteListener mOnDeleteListener;


    public AttachedVoiceAdapter(Context context) {
        super(diffCallback);
        mContext = context;
    }

    @NonNull
    @Override
    public AttachmentVoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_player_with_seekbar, parent, false);
        return new AttachmentVoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentVoiceViewHolder holder, int position) {
        // All per-item work is in bindView, where the holder chooses between a local file and a
        // file id.
        holder.bindView(getItem(position));
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.mOnDeleteListener = onDeleteListener;
    }

    public class AttachmentVoiceViewHolder extends RecyclerView.ViewHolder {

        SmartPlayer mSmartPlayer;
        ImageButton btnDelete;

        AttachmentVoiceViewHolder(View itemView) {
            super(itemView);

            mSmartPlayer = itemView.findViewById(R.id.attached_voice_smartPlayer);
            btnDelete = itemView.findViewById(R.id.attached_voice_btnDelete);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A row that is being removed reports NO_POSITION, so the check keeps getItem
                    // from being called with it.
                    if (mOnDeleteListener != null && position != RecyclerView.NO_POSITION) {
                        mOnDeleteListener.onDelete(position, getItem(position));
                    }
                }
            });
        }

        void bindView(AttachedVoiceModel item) {
            // The local file takes precedence, so a model that has both a file and a file id plays
            // the file.
            if (item.getFile() != null) {
                mSmartPlayer.setDownloadedVoiceFile(item.getFile());
            } else {
                mSmartPlayer.setFileId(item.getFileId(), true);
            }
        }
    }

    public interface OnDeleteListener {
        void onDelete(int position, AttachedVoiceModel item);
    }


    private static final DiffUtil.ItemCallback<AttachedVoiceModel> diffCallback = new DiffUtil.ItemCallback<AttachedVoiceModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull AttachedVoiceModel oldItem, @NonNull AttachedVoiceModel newItem) {
            // Rows match only when the models themselves are equal by their own equals, so whether
            // a row is kept or replaced depends on that method.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AttachedVoiceModel oldItem, @NonNull AttachedVoiceModel newItem) {
            // The old item's file decides which fields are compared. Example: the old item has no
            // file, and the new one has a file but the same file id and name; this is reported as
            // unchanged, so the row is not rebound to the local file.
            if (oldItem.getFile() == null){
                return Objects.equals(oldItem.getFileId(), newItem.getFileId()) && Objects.equals(oldItem.getName(), newItem.getName());
            }else{
                return Objects.equals(oldItem.getFile(), newItem.getFile()) && Objects.equals(oldItem.getName(), newItem.getName());

            }
        }
    };
}
