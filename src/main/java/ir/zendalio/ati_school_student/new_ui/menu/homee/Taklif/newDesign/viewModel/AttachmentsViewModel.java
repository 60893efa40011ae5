/*
 * Keeps two observable lists, attached files and voice recordings, for a screen to observe and
 * edit. Every mutator reads the current list, changes that same list object in place, then hands
 * it back to setValue so observers are told; setValue has to run on the main thread. Both lists
 * start empty and the two setters ignore null, so this class's own methods never meet a null list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AttachmentsViewModel extends ViewModel {

    private final MutableLiveData<List<AttachedFileModel>> mAttachedFilesModelLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<AttachedVoiceModel>> mAttachedVoiceModelLiveData = new MutableLiveData<>(new ArrayList<>());

    public void setFiles(List<AttachedFileModel> files) {
        if (files == null) return;
        mAttachedFilesModelLiveData.setValue(files);
    }

    /**
     * Skips any File already held by a model, compared with File.equals, which compares paths.
     * Example: with a.pdf listed, adding [a.pdf, b.pdf] appends a model only for b.pdf. Models
     * with no File are left out of the comparison.
     */
    public void addFiles(File[] files) {
        List<AttachedFileModel> fileModels = mAttachedFilesModelLiveData.getValue();
        List<File> existedFiles = new ArrayList<>();
        for (AttachedFileModel fileModel : fileModels)
            if (fileModel.getFile() != null)
                existedFiles.add(fileModel.getFile());
        for (File file : files)
            if(!existedFiles.contains(file))
                fileModels.add(new AttachedFileModel(file));
        mAttachedFilesModelLiveData.setValue(fileModels);

    }

    /**
     * Removes only the first model whose File matches; Objects.equals lets a null argument match a
     * model with no File. The break right after remove is needed because removing from the list
     * inside a for-each would make the next step throw ConcurrentModificationException.
     */
    public void removeFile(File file) {
        List<AttachedFileModel> fileModels = mAttachedFilesModelLiveData.getValue();
        for (AttachedFileModel fileModel : fileModels)
            if (Objects.equals(file, fileModel.getFile())) {
                fileModels.remove(fileModel);
                break;
            }
        mAttachedFilesModelLiveData.setValue(fileModels);

    }

    /**
     * Same first-match removal as removeFile, matched on file id instead of File.
     */
    public void removeFileById(String fileId) {
        List<AttachedFileModel> fileModels = mAttachedFilesModelLiveData.getValue();
        for (AttachedFileModel fileModel : fileModels)
            if (Objects.equals(fileId, fileModel.getFileId())) {
                fileModels.remove(fileModel);
                break;
            }
        mAttachedFilesModelLiveData.setValue(fileModels);
    }

    public void setVoiceFiles(List<AttachedVoiceModel> voiceFiles) {
        if (voiceFiles == null) return;
        mAttachedVoiceModelLiveData.setValue(voiceFiles);
    }

    /**
     * Appends with no duplicate check, unlike addFiles.
     */
    public void addVoiceFile(File voiceFile) {
        List<AttachedVoiceModel> voiceFiles = mAttachedVoiceModelLiveData.getValue();
        voiceFiles.add(new AttachedVoiceModel(voiceFile));
        mAttachedVoiceModelLiveData.setValue(voiceFiles);
    }

    /**
     * voiceFile must not be null, since equals is called on it; only the first match is removed.
     */
    public void removeVoiceFile(File voiceFile) {
        List<AttachedVoiceModel> voiceFiles = mAttachedVoiceModelLiveData.getValue();
        for (AttachedVoiceModel fileModel : voiceFiles)
            if (voiceFile.equals(fileModel.getFile())) {
                voiceFiles.remove(fileModel);
                break;
            }
        mAttachedVoiceModelLiveData.setValue(voiceFiles);
    }

    public void clearVoices() {
        List<AttachedVoiceModel> voiceFiles = mAttachedVoiceModelLiveData.getValue();
        voiceFiles.clear();
        mAttachedVoiceModelLiveData.setValue(voiceFiles);
    }

    /**
     * Observers of the voice list are notified before those of the file list.
     */
    public void clearAll() {
        List<AttachedVoiceModel> voiceFiles = mAttachedVoiceModelLiveData.getValue();
        voiceFiles.clear();
        mAttachedVoiceModelLiveData.setValue(voiceFiles);
        List<AttachedFileModel> filesModels = mAttachedFilesModelLiveData.getValue();
        filesModels.clear();
        mAttachedFilesModelLiveData.setValue(filesModels);
    }

    /**
     * Returns the live list itself, so edits made through it change this state without notifying
     * observers.
     */
    public List<AttachedVoiceModel> getVoiceFilesModels() {
        return mAttachedVoiceModelLiveData.getValue();
    }

    public List<AttachedFileModel> getFiles() {
        return mAttachedFilesModelLiveData.getValue();
    }

    public MutableLiveData<List<AttachedFileModel>> getAttachedFilesModelLiveData() {
        return mAttachedFilesModelLiveData;
    }

    public MutableLiveData<List<AttachedVoiceModel>> getAttachedVoiceModelLiveData() {
        return mAttachedVoiceModelLiveData;
    }
}
