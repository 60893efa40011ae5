/*
 * Keeps three LiveData streams, for attached files, images and voice notes, and each stream holds
 * one mutable holder object with a list of models. The view model's add, remove and update methods
 * pass through to the holder it last stored. That holder changes its list, keeps each model's id
 * equal to its list index and posts itself to its stream. Because the same holder is posted again,
 * observers receive one object whose list has already changed. postValue lets callers change the
 * lists from any thread, while the constructor's setValue must run on the main thread.
 */
package ir.zendalio.ati_school_student.Class.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedImageModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;

import java.util.ArrayList;
import java.util.List;

public class AttachmentViewModel extends ViewModel {

    /**
     * This stream is created where it is declared. The other two are created in the constructor
     * before their holders, so each stream exists before any holder can post to it.
     */
    private final MutableLiveData<Files> mFilesLiveData = new MutableLiveData<>();

    public MutableLiveData<Files> getFilesLiveData() {
        return mFilesLiveData;
    }

    private final MutableLiveData<Images> mImagesLiveData;

    public MutableLiveData<Images> getImagesLiveData() {
        return mImagesLiveData;
    }

    private final MutableLiveData<Voice> mVoiceLiveData;

    public MutableLiveData<Voice> getVoiceLiveData() {
        return mVoiceLiveData;
    }

    /**
     * The holders last handed over, by the constructor or by addFile, addImage and addVoice. The
     * model methods below work on these, so a change made before the main thread has applied a
     * posted holder goes into that holder.
     */
    private Files mFiles;
    private Images mImages;
    private Voice mVoice;


    /**
     * setValue delivers at once and, as LiveData requires, must run on the main thread. Observers
     * therefore see an empty holder from the start instead of no value.
     */
    public AttachmentViewModel() {
        mFiles = new Files();
        mFilesLiveData.setValue(mFiles);
        mImagesLiveData = new MutableLiveData<>();
        mImages = new Images();
        mImagesLiveData.setValue(mImages);
        mVoiceLiveData = new MutableLiveData<>();
        mVoice = new Voice();
        mVoiceLiveData.setValue(mVoice);
    }

    /**
     * An inner class, so each holder is tied to the view model that created it and posts to that
     * view model's image stream. It can only be created through an instance of the view model.
     */
    public class Images extends AttachedFiles {

        private List<AttachedImageModel> mAttachedImageModels = new ArrayList<>();

        public List<AttachedImageModel> getAttachedImageModelList() {
            return mAttachedImageModels;
        }

        /**
         * Replaces the list as given, without renumbering ids and without posting; later adds
         * number from the new list's size.
         */
        public void setAttachedImageModelList(List<AttachedImageModel> attachedImageModels) {
            mAttachedImageModels = attachedImageModels;
        }

        /**
         * The id is the list size at insertion, so the third image gets id 2. Removal renumbers the
         * remaining images, so the id stays equal to the image's index.
         */
        public void addImageModel(AttachedImageModel imageModel) {
            int id = mAttachedImageModels.size();
            imageModel.setId(id);
            mAttachedImageModels.add(imageModel);
            if (mImagesLiveData != null) {
                mImagesLiveData.postValue(this);
            }
        }

        /**
         * The model is removed through equals. If it is absent nothing is removed, yet the ids are
         * still rewritten and the holder posted. Example: with ids 0, 1 and 2, removing id 1
         * leaves two models renumbered 0 and 1.
         */
        public void removeImageModel(AttachedImageModel model) {
            mAttachedImageModels.remove(model);
            for (int i = 0; i < mAttachedImageModels.size(); i++) {
                mAttachedImageModels.get(i).setId(i);
            }
            if (mImagesLiveData != null) {
                mImagesLiveData.postValue(this);
            }
        }

        public void updateImageModel(AttachedImageModel model) {
            int id = model.getId();
            // The model's id picks the slot it overwrites, so this relies on ids matching indexes;
            // an id outside 0 to size minus 1 throws IndexOutOfBoundsException.
            mAttachedImageModels.set(id, model);
            if (mImagesLiveData != null) {
                mImagesLiveData.postValue(this);
            }
        }
    }

    /**
     * Works on the holder last handed over. A holder posted by addImage becomes the LiveData's
     * value only once the main thread applies it, but an add made in between already goes to it.
     */
    public void addImageModel(AttachedImageModel attachedImageModel) {
        mImages.addImageModel(attachedImageModel);
    }

    /**
     * Makes the given holder current without renumbering its list. A holder replaced here still
     * posts to the same stream if it is changed later, which would make it the stream's value
     * again.
     */
    public void addImage(Images images){
        mImages = images;
        mImagesLiveData.postValue(images);
    }

    public void removeImageModel(AttachedImageModel attachedImageModel) {
        mImages.removeImageModel(attachedImageModel);
    }

    public void updateImageModel(AttachedImageModel attachedImageModel) {
        mImages.updateImageModel(attachedImageModel);
    }

    /**
     * Same scheme as Images, for file models, posting to the files stream.
     */
    public class Files extends AttachedFiles {

        private List<AttachedFileModel> mAttachedFileModels = new ArrayList<>();

        public List<AttachedFileModel> getAttachedFileModels() {
            return mAttachedFileModels;
        }

        public void setAttachedFileModels(List<AttachedFileModel> attachedFileModels) {
            this.mAttachedFileModels = attachedFileModels;
        }

        public void addFileModel(AttachedFileModel fileModel) {
            int id = mAttachedFileModels.size();
            fileModel.setId(id);
            mAttachedFileModels.add(fileModel);
            if (mFilesLiveData != null) {
                mFilesLiveData.postValue(this);
            }
        }

        /**
         * Example: removing the first of three files leaves two with ids 0 and 1. Removing a model
         * that is not in the list changes nothing but still posts.
         */
        public void removeFileModel(AttachedFileModel model) {
            mAttachedFileModels.remove(model);
            for (int i = 0; i < mAttachedFileModels.size(); i++) {
                mAttachedFileModels.get(i).setId(i);
            }
            if (mFilesLiveData != null) {
                mFilesLiveData.postValue(this);
            }
        }

        public void updateFileModel(AttachedFileModel model) {
            int id = model.getId();
            // Overwrites the slot at the model's id, which must be a valid index.
            mAttachedFileModels.set(id, model);
            if (mFilesLiveData != null) {
                mFilesLiveData.postValue(this);
            }
        }
    }

    public void addFileModel(AttachedFileModel attachedFileModel) {
        mFiles.addFileModel(attachedFileModel);
    }


    /**
     * The given holder's list is taken as it is, ids included.
     */
    public void addFile(Files files){
        mFiles = files;
        mFilesLiveData.postValue(files);
    }

    public void removeFileModel(AttachedFileModel attachedFileModel) {
        mFiles.removeFileModel(attachedFileModel);
    }

    public void updateFileModel(AttachedFileModel attachedFileModel) {
        mFiles.updateFileModel(attachedFileModel);
    }


    /**
     * Same scheme again, for voice models, posting to the voice stream.
     */
    public class Voice extends AttachedFiles {

        private List<AttachedVoiceModel> mAttachedVoiceModels = new ArrayList<>();

        public List<AttachedVoiceModel> getAttachedVoiceModels() {
            return mAttachedVoiceModels;
        }

        public void setAttachedVoiceModels(List<AttachedVoiceModel> attachedVoiceModels) {
            this.mAttachedVoiceModels = attachedVoiceModels;
        }

        public void addVoiceModel(AttachedVoiceModel voiceModel) {
            int id = mAttachedVoiceModels.size();
            voiceModel.setId(id);
            mAttachedVoiceModels.add(voiceModel);
            if (mVoiceLiveData != null) {
                mVoiceLiveData.postValue(this);
            }
        }

        public void removeVoiceModel(AttachedVoiceModel model) {
            mAttachedVoiceModels.remove(model);
            for (int i = 0; i < mAttachedVoiceModels.size(); i++) {
                mAttachedVoiceModels.get(i).setId(i);
            }
            if (mVoiceLiveData != null) {
                mVoiceLiveData.postValue(this);
            }
        }

        public void updateVoiceModel(AttachedVoiceModel model) {
            int id = model.getId();
            mAttachedVoiceModels.set(id, model);
            if (mVoiceLiveData != null) {
                mVoiceLiveData.postValue(this);
            }
        }
    }

    public void addVoiceModel(AttachedVoiceModel voiceModel) {
        mVoice.addVoiceModel(voiceModel);
    }

    /**
     * Swaps the current voice holder the same way addFile and addImage do.
     */
    public void addVoice(Voice voice){
        mVoice = voice;
        mVoiceLiveData.postValue(voice);
    }

    public void removeVoiceModel(AttachedVoiceModel voiceModel) {
        mVoice.removeVoiceModel(voiceModel);
    }

    public void updateVoiceModel(AttachedVoiceModel voiceModel) {
        mVoice.updateVoiceModel(voiceModel);
    }

    /**
     * Empty common base of the three holders; it adds no members.
     */
    public static class AttachedFiles {
    }

}
