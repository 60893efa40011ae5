/*
 * Declares a subclass of AttachmentViewModel that adds no members of its own.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.viewModels;

import ir.zendalio.ati_school_student.Class.viewModel.AttachmentViewModel;

public class AddChannelViewModel extends AttachmentViewModel {
}
