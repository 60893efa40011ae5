/*
 * A FileProvider subclass with no members, behaving as its parent.
 */
package ir.zendalio.ati_school_student;

import androidx.core.content.FileProvider;

public class FileProve extends FileProvider {
}
