/*
 * Static helpers shared across screens: two thread pools, converted substring filtering with
 * DiffUtil-driven list refresh, clipboard, file sharing, speech recognition, date and time
 * formatting, Custom Tabs, input-error handling, keyboard control, loading and empty-state view
 * switching, version comparison, SHA-1 hashing and title abbreviation. The class holds no state
 * besides the two executors and the hex digit table. In the filtering path, contains tests each
 * item, manageFilterablePublishResult diffs old against new through FilterListDiffCallback and
 * pushes the changes to the adapter, and handleSearchByCount then switches between the list and
 * the empty-result view. getErrorHandlerTextWatcher clears the error that
 * checkEmptyTextInputEditText sets.
 */
package ir.zendalio.ati_school_student.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * *************** public static final fields ************************************************
     */
    public static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(4);
    /**
     * The cached pool creates threads on demand and reuses idle ones, while the fixed pool above
     * runs at most four tasks at once and queues the rest.
     */
    public static final ExecutorService EXECUTOR_SERVICE2 = Executors.newCachedThreadPool();

    /**
     * *********************************** filter Methods**************************************************
     * ******************************************************************************************
     */

    //this function try to filter with english numbers if this is possible;
    public static boolean contains(final String str, final CharSequence searchSeq) {
        // An empty or null str gives false even when searchSeq is empty too.
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // Both sides pass through the same MCS conversion, so the substring test compares
        // converted forms; searchSeq must not be null because toString is called on it.
        final String str1 = MCS.ConverPersian2English(str);
        final String searchSeq1 = MCS.ConverPersian2English(searchSeq.toString());
        return str1.contains(searchSeq1);
    }

    public static void manageFilterablePublishResult(List oldList, final List newList,
                                                     Runnable checkIfNeedScrollToTopRunnable, RecyclerView.Adapter adapter) {
        // With either list null nothing runs, not even the scroll runnable.
        if (newList == null || oldList == null) return;
        FilterListDiffCallback filterListDiffCallback = new FilterListDiffCallback(oldList, newList);
        // The diff is computed synchronously on the calling thread, so its cost grows with both
        // list sizes.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(filterListDiffCallback);
        // Runs before dispatch so any scroll-to-top decision sees the state before the adapter is
        // notified of the changes.
        checkIfNeedScrollToTopRunnable.run();
        diffResult.dispatchUpdatesTo(adapter);
    }

    /**
     * ********************************** other util Methods**************************************************
     * ***********************************************************************************************
     */

    public static void copyToClipboard(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is at most the first 20 characters: a 50-character string gets characters
        // 0 to 19 as its label, while a 5-character string is used whole.
        ClipData clip = ClipData.newPlainText(str.substring(0, Math.min(20, str.length())), str);
        clipboard.setPrimaryClip(clip);
    }


    public static String getSpeechTextFromResult(Intent data) {
        if (data == null) {
            return "";
        }
        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first candidate is returned; a missing or empty list gives "" just like a null
        // intent.
        return (result == null || result.size() == 0) ? "" : result.get(0);
    }

    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for the app or getUriForFile fails.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String mimeType = FileUtil.getMimeType(file.getPath());
        intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_app_to_share)));
    }

    /**
     * to start voice recognition intent.
     * we use data object of this intent to get the recognized voice.
     * @param activity is activity which started the intent.
     * @param requestCode is the number which used to distinguish this request ,in onActivityResult.
     */
    public static void startSpeechRecognizer(AppCompatActivity activity, int requestCode) {
        // ActivityNotFoundException means no app handles speech recognition, so a toast replaces
        // the launch.
        try {
            Intent speechRecognizerIntent = getSpeechRecognizerIntent();
            activity.startActivityForResult(speechRecognizerIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.not_support_speech_recognizer), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * to start voice recognition intent.
     * we use data object of this intent to get the recognized voice.
     * @param fragment is fragment which started the intent.
     * @param requestCode is the number which used to distinguish this request ,in onActivityResult.
     */
    public static void startSpeechRecognizer(Fragment fragment, int requestCode) {
        try {
            Intent speechRecognizerIntent = getSpeechRecognizerIntent();
            fragment.startActivityForResult(speechRecognizerIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.not_support_speech_recognizer), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the shared recognition request used by both startSpeechRecognizer overloads; the
     * result comes back in onActivityResult and is read with getSpeechTextFromResult.
     */
    public static Intent getSpeechRecognizerIntent() {
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for at least 5000 ms of speech input, fixes the language to "fa-IR" and sets the
        // prompt text shown by the recognizer.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "\u0644\u0637\u0641\u0627 \u0635\u062d\u0628\u062a \u06a9\u0646\u06cc\u062f");
        return speechRecognizerIntent;
    }

    public static String formatDate(int year, int month, int day) {
        // Month and day are zero-padded to two digits and the year space-padded to four, so month
        // 3 and day 9 become "03" and "09"; digits follow the "fa" locale.
        return String.format(new Locale("fa"), "%4d/%02d/%02d", year, month, day);
    }

    public static String formatTime(int hour, int minute) {
        // Hour 7 and minute 5 give "07:05", with digits in the "fa" locale.
        return String.format(new Locale("fa"), "%02d:%02d", hour, minute);
    }

    public static void openUrlInCustomTabBrowser(Context packageContext, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(packageContext, R.color.colorFullScreenBlueGradientBgEndColor))
                .enableUrlBarHiding()
                .build();

        // With no app able to open the URL, a toast is shown instead of throwing.
        try {
            customTabsIntent.launchUrl(packageContext, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(packageContext, packageContext.getString(R.string.no_app_found_to_show_url), Toast.LENGTH_SHORT).show();
        }
    }

    public static TextWatcher getErrorHandlerTextWatcher(TextInputLayout textInputLayout) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error is cleared on the first edit after checkEmptyTextInputEditText turned
                // it on; the other two callbacks stay empty.
                if (textInputLayout.isErrorEnabled()) {
                    textInputLayout.setErrorEnabled(false);
                }
            }
        };
    }

    /**
     * this function check if a given TextInputEditText is empty or not.
     * if it is empty, set the error.
     *
     * @param stringTextInputEditText is the TextInputEditText that we want to check if it is empty or not.
     * @param textInputLayout         is the TextInputLayout of the given stringTextInputEditText.
     * @param stringResId             is the resId of the error message of the given TextInputLayout if it is empty.
     * @return true if given stringTextInputEditText is empty, false otherwise.
     */
    public static boolean checkEmptyTextInputEditText(TextInputEditText stringTextInputEditText, TextInputLayout textInputLayout, int stringResId) {
        boolean error = false;
        // TextUtils.isEmpty also treats a null Editable as empty; the return value is true on
        // error, not on valid input.
        if (TextUtils.isEmpty(stringTextInputEditText.getText())) {
            error = true;
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(textInputLayout.getContext().getString(stringResId));
        }
        return error;
    }

    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object with this process's state; both foreground and
        // visible importance count as in the foreground.
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }


    public static void postOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later rather than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }


    /**
     * The visibility checks skip setVisibility calls when a view is already in the target state.
     */
    public static void hideLoading(ProgressBar loading, View normalView) {
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }
        if (normalView.getVisibility() != View.VISIBLE) {
            normalView.setVisibility(View.VISIBLE);
        }
    }

    public static void showLoading(ProgressBar loading, View normalView) {
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
        }
        if (normalView.getVisibility() == View.VISIBLE) {
            // INVISIBLE, not GONE, keeps the content's layout space while loading; the no-item
            // view is left untouched.
            normalView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the fixed no-network message and icon; the list view is hidden the same way as in
     * showLoading.
     */
    public static void showNoNetwork(View noItemView, View normalView, TextView noItemMessageTV, ImageView noItemIconIV) {
        if (noItemView.getVisibility() != View.VISIBLE) {
            noItemView.setVisibility(View.VISIBLE);
        }
        if (normalView.getVisibility() == View.VISIBLE) {
            normalView.setVisibility(View.INVISIBLE);
        }
        noItemMessageTV.setText(R.string.no_network_failed_message);
        noItemIconIV.setImageResource(R.drawable.ic_no_network);
    }

    public static void showNoItemWithCustomMessage(View noItemView, View normalView, TextView noItemMessageTV, ImageView noItemIconIV, String message, @DrawableRes int messageIconId) {
        if (noItemView.getVisibility() != View.VISIBLE) {
            noItemView.setVisibility(View.VISIBLE);
        }
        if (normalView.getVisibility() == View.VISIBLE) {
            normalView.setVisibility(View.INVISIBLE);
        }
        noItemMessageTV.setText(message);
        noItemIconIV.setImageResource(messageIconId);
    }


    /**
     * Same as the String overload, but takes a string resource id; Java picks the overload by the
     * message argument's type.
     */
    public static void showNoItemWithCustomMessage(View noItemView, View normalView, TextView noItemMessageTV, ImageView noItemIconIV, @StringRes int message, @DrawableRes int messageIconId) {
        if (noItemView.getVisibility() != View.VISIBLE) {
            noItemView.setVisibility(View.VISIBLE);
        }
        if (normalView.getVisibility() == View.VISIBLE) {
            normalView.setVisibility(View.INVISIBLE);
        }
        noItemMessageTV.setText(message);
        noItemIconIV.setImageResource(messageIconId);
    }

    public static NavOptions getSlidingNavOption() {
        // Sliding enter, exit and pop animations for Navigation transitions.
        NavOptions navOptions = new NavOptions.Builder()
                .setEnterAnim(R.anim.fragment_slide_enter_anim)
                .setExitAnim(R.anim.fragment_slide_exit_anim)
                .setPopEnterAnim(R.anim.fragment_slide_pop_enter_anim)
                .setPopExitAnim(R.anim.fragment_slide_pop_exit_anim)
                .build();
        return navOptions;
    }


    public static void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }


    /**
     * to be aware that {@code filteredListSize} parameter<br>
     * must be filled with correct current filtered list size<br>
     * also the send <{@code List}> must be modified after run the method
     */
    public static void handleSearchByCount(List<?> list, int filteredListSize, View noItemView,
                                           View normalView, TextView noItemMessageTV,
                                           ImageView noItemIconIV,
                                           @StringRes int emptyMessage,
                                           @DrawableRes int emptyImageRes,
                                           // used when filteredListSize != 0
                                           @StringRes int searchContentMessage,
                                           @DrawableRes int searchContentImageRes
    ) {
        // A null or empty source list returns at once without touching any view, leaving that case
        // to the caller.
        if (list == null || list.isEmpty()) return;

        // Posted to normalView so the switch runs on the UI thread after pending work;
        // filteredListSize is fixed at call time.
        normalView.post(() -> {
            int imageRes = emptyImageRes;
            if (filteredListSize == 0) {
                noItemView.setVisibility(View.VISIBLE);
                normalView.setVisibility(View.INVISIBLE);

                // A resource id of 0 stands for no custom value and selects the default message
                // and image.
                if (emptyMessage == 0) {
                    noItemMessageTV.setText(R.string.no_item_found);
                } else {
                    noItemMessageTV.setText(emptyMessage);
                }

                if (imageRes == 0) {
                    imageRes = R.drawable.ic_not_found_2;
                }

                // The tag caches the last image id, so calling again with the same id skips
                // reloading the drawable.
                if (!Objects.equals(noItemIconIV.getTag(), imageRes)) {
                    noItemIconIV.setImageResource(imageRes);
                    noItemIconIV.setTag(imageRes);
                }
            } else {
                // With matches present, the no-item view is hidden, but its text and icon are
                // still set when custom search values are given.
                noItemView.setVisibility(View.GONE);
                normalView.setVisibility(View.VISIBLE);

                if (searchContentMessage != 0) {
                    noItemMessageTV.setText(searchContentMessage);
                }

                if (searchContentImageRes != 0 && !Objects.equals(noItemIconIV.getTag(), searchContentImageRes)) {
                    noItemIconIV.setTag(searchContentImageRes);
                    noItemIconIV.setImageResource(searchContentImageRes);
                }
            }
        });
    }


    /**
     * to be aware that {@code filteredListSize} parameter<br>
     * must be filled with correct current filtered list size<br>
     * also the send <{@code List}> must be modified after run the method
     */
    public static void handleSearchByCount(List<?> list, int filteredListSize, View noItemView,
                                           View normalView, TextView noItemMessageTV,
                                           ImageView noItemIconIV,
                                           @StringRes int searchContentMessage,
                                           @DrawableRes int searchContentImageRes
    ) {
        // Passes 0 for the empty message and image, so the defaults no_item_found and
        // ic_not_found_2 apply.
        handleSearchByCount(list, filteredListSize, noItemView, normalView, noItemMessageTV,
                noItemIconIV, 0, 0, searchContentMessage, searchContentImageRes);
    }


    /**
     * to be aware that {@code filteredListSize} parameter<br>
     * must be filled with correct current filtered list size<br>
     * also the send <{@code List}> must be modified after run the method
     */
    public static void handleSearchByCount(List<?> list, int filteredListSize, View noItemView,
                                           View normalView, TextView noItemMessageTV,
                                           ImageView noItemIconIV) {
        // Passes 0 for the search-content values too, so the non-empty branch changes only
        // visibility.
        handleSearchByCount(list, filteredListSize, noItemView, normalView, noItemMessageTV,
                noItemIconIV, 0, 0);
    }

    /**
     * @param version1 v1
     * @param version2 v2
     * @return '-1' if v1 is old than v2, else if both this versions are equal <br>
     * return '0' and else if v1 is new than v2 return 1<br>
     * if by comparing, any version be great than opposite version, return 1 or '-1', <br>
     * else return value comes from length of versions
     */
    public static int compareVersionNames(String version1, String version2) {
        // split both string by .(dot)
        String[] versionNumbers1 = version1.split("\\.");
        // Each part is parsed with Integer.parseInt, so a non-numeric part such as "1.2-beta"
        // throws NumberFormatException.
        String[] versionNumbers2 = version2.split("\\.");

        // Take minimum lenght of arr1 or arr2
        // Because we do not want to get arrayIndexOutOfBound Exception
        int minLength = Math.min(versionNumbers1.length, versionNumbers2.length);

        // Compares numerically, not as text: "1.10" against "1.9" gives 10 > 9 and returns 1.
        for (int i = 0; i < minLength; i++) {
            int version1Int = Integer.parseInt(versionNumbers1[i]);
            int version2Int = Integer.parseInt(versionNumbers2[i]);
            if (version1Int < version2Int) {
                return -1;
            }
            if (version1Int > version2Int) {
                return 1;
            }
        }

        /*
         even if loop is completed fully
        then we have 2 condition here
        1) version1 is greater than version2
        2) version1 is smaller than version2
        and this completely depends on array length here :(*/
        if (versionNumbers1.length == versionNumbers2.length) {
            return 0;
        } else {
            // When all shared parts are equal the longer one wins, so "1.2.0" against "1.2"
            // returns 1.
            return (versionNumbers1.length > versionNumbers2.length) ? 1 : -1;
        }
    }


    /**
     * Returns a 40-character lowercase hex string for the 20-byte SHA-1 digest, or null if the
     * algorithm or UTF-8 encoding is unavailable.
     */
    public static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Lowercase hex digits indexed by nibble value 0 to 15.
     */
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps bytes from 0x80 up from turning negative: 0xAF becomes 175,
            // whose high nibble 10 maps to 'a' and low nibble 15 to 'f'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String getChannelNameAbbreviation(String channelTitle) {
        // Matches runs of characters from the listed Unicode ranges, ASCII letters and digits, so
        // spaces and punctuation separate the words; the pattern is compiled on every call.
        Pattern MY_PATTERN = Pattern.compile("[\\u0600-\\u06FF\\u0698\\u067E\\u0686\\u06AFA-Za-z0-9]+");

        Matcher mat = MY_PATTERN.matcher(channelTitle);

        ArrayList<String> strs = new ArrayList<String>();
        while (mat.find()) {
            strs.add(mat.group());
        }

        String result;
        // One word gives its first character, two or more give the first characters of the first
        // two words joined by a space, and no word gives "C"; "Math Club 2" yields "M C".
        if (strs.size() > 0) {
            if (strs.size() == 1) {
                String str = strs.get(0);
                if (str != null && str.length() > 0) {
                    result = str.substring(0, 1);
                } else {
                    result = "C";
                }
            } else if (strs.size() > 1) {
                String str1 = strs.get(0);
                String str2 = strs.get(1);
                if (str1 != null && str1.length() > 0 && str2 != null && str2.length() > 0) {
                    result = str1.substring(0, 1) + " " + str2.substring(0, 1);
                } else {
                    result = "C";
                }
            } else {
                result = "C";
            }
        } else {
            result = "C";
        }
        return result;
    }


    /**
     * Uses equals for both identity and contents, so an item whose equals result changes is
     * dispatched as a removal plus an insertion, never as an in-place change.
     */
    public static class FilterListDiffCallback extends DiffUtil.Callback {

        private List oldList;
        private List newList;

        public FilterListDiffCallback(List oldList, List newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items must be non-null because equals is called on the old one.
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

    }

}
