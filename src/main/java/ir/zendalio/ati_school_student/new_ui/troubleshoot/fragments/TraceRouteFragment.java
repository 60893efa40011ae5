/*
 * Runs a network trace route from the device to a school server chosen in a dropdown and shows
 * each hop as it arrives. Hosts come from every saved Student's server address, with a fixed
 * register host put first, so a spinner position indexes both the host list and the student list.
 * Tapping start clears the old output and calls the shared TraceRoute singleton. Its callback
 * collects streamed messages into mTraceLines rows, and logDetail formats those rows into the
 * detail text and the status labels. On success the raw result is appended to the activity-scoped
 * TroubleShootViewModel log.
 */
package ir.zendalio.ati_school_student.new_ui.troubleshoot.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.wandroid.traceroute.TraceRoute;
import com.wandroid.traceroute.TraceRouteCallback;
import com.wandroid.traceroute.TraceRouteResult;

import ir.zendalio.ati_school_student.Class.Student;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.adapters.ServerSpinnerAdapter;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.viewModel.TroubleShootViewModel;
import ir.belmevik.smartspinner.SmartSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceRouteFragment extends Fragment {

    private ProgressBar mProgressBar;
    private TextView txtDnsStatus, txtLastState, txtDetail, txtButtonText, txtButtonCounter;
    private RelativeLayout btnStart;

    private TraceRoute mTraceRoute;
    private Spinner mServerSpinner;
    private TraceRouteCallback mTraceRouteCallback;
    private String mDomain;
    private SmartSpinner spnSelectServer;

    /**
     * Parallel to mStudents: index i in one list matches index i in the other, because
     * getDomainsList prepends the Register entry to both.
     */
    private List<String> mDomains;
    private List<Student> mStudents;

    private boolean isStarted = false;

    // TraceRoute related fields
    private ArrayList<String []> mTraceLines = new ArrayList<>();
    /**
     * Matches the text inside the first pair of parentheses, without the parentheses themselves;
     * e.g. "host (x.y) 3 ms" yields "x.y". logDetail uses the match for the DNS label and the
     * last-hop label.
     */
    private final String mPatternRegex = "(?<=\\().*?(?=\\))";
    private Pattern mPattern =Pattern.compile(mPatternRegex);
    private final String registerDomain = "register.portal.example";

    private TroubleShootViewModel mTroubleShootViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trace_rout_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the log appended here is shared with any other component that
        // asks the same activity for this ViewModel.
        mTroubleShootViewModel = new ViewModelProvider(getActivity()).get(TroubleShootViewModel.class);
        mTraceRoute = TraceRoute.INSTANCE;
        // Must run before the spinner setup: it also fills mStudents and prepends the Register
        // entry that the code below indexes into.
        mDomains = getDomainsList();
        findViews(view);
        // Creates the callback that is registered at the end of this method, so it has to run
        // before setCallback.
        iniListeners();

        initViews();

        String []domainItem = new String[mStudents.size()];
        for (int i = 0; i < domainItem.length; i++)
            domainItem[i] = mStudents.get(i).getFullName();

        ServerSpinnerAdapter spinnerAdapter = new ServerSpinnerAdapter(getContext(), domainItem);

        mServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mDomain = mDomains.get(position);
                spnSelectServer.setText(mStudents.get(position).getFullName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mServerSpinner.setAdapter(spinnerAdapter);
        // Default selection before the user touches the spinner. Entry 0 is Register, whose school
        // name is also "Register".
        mDomain = mDomains.get(0);
        spnSelectServer.setText(mStudents.get(0).getSchoolName());
        mTraceRoute.setCallback(mTraceRouteCallback);
    }

    private void iniListeners() {
        mTraceRouteCallback = new TraceRouteCallback() {
            // num is the row in mTraceLines being filled (row 0 is the header) and valueIndex is
            // the next field in that row. Both persist across onUpdate calls and are reset when a
            // trace ends.
            int num, valueIndex;

            @Override
            public void onSuccess(TraceRouteResult result) {
                onTraceFinished();
                num = 0;
                valueIndex = 0;
                mTroubleShootViewModel.append("trace detail : " + "\n" + result.getMessage() +
                        "\nselected domain : " + mDomain + "\n*******\n");

            }

            @Override
            public void onUpdate(String msg) {
                // The first message of a trace becomes a one-field header row. It is logged at
                // once, so its parenthesized text fills the DNS label.
                if (mTraceLines.size() == 0) {
                    String[] headerRow = {msg};
                    mTraceLines.add(headerRow);
                    logDetail(headerRow);
                } else {
                    // A message containing a newline starts a new hop. The row just completed is
                    // logged first; row 0 is skipped because it was already logged as the header.
                    // Then the counter advances and field writing restarts at 0.
                    if (msg.contains("\n")) {
                        if (num != 0) {
                            logDetail(mTraceLines.get(num));
                        }
                        num++;
                        valueIndex = 0;
                        updateProgressCount(num);
                    }
                    // ArrayList.get throws IndexOutOfBoundsException when row num does not exist
                    // yet, and that is how a hop's first message is detected. The catch then
                    // creates a five-field row with the newline stripped; e.g. "\n 2" creates row
                    // 2 as ["2", null, ...], and later messages fill fields 1, 2 and onward.
                    try {
                         mTraceLines.get(num)[valueIndex] = msg.trim();
                        valueIndex++;
                    } catch (IndexOutOfBoundsException e) {
                        String[] hopRow = new String[5];
                        hopRow[valueIndex] = msg.replace("\n", "").trim();
                        mTraceLines.add(hopRow);
                        valueIndex++;
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                onTraceFinished();
                num = 0;
                valueIndex = 0;
            }
        };
    }

    private void updateProgressCount(int progress) {
        // The fixed English locale keeps the digits Latin whatever the device language; e.g. hop 7
        // shows "07/30".
        txtButtonCounter.setText(String.format(new Locale("en"), "%02d/30", progress));
    }

    /**
     * A one-field row is the header: it replaces the detail text. A longer row is a hop: fields
     * with parentheses are printed first and update the last-state label, and the other non-null
     * fields follow, tab-separated. A hop with no parenthesized field is marked Timeout. E.g.
     * ["3", "h (x)", "9 ms", null, null] appends "3-\th (x)\n\t9 ms\t\t\n" plus a dashed line and
     * sets the last state to "x".
     */
    private void logDetail(String[] data) {
        if (data.length == 1) {
            String finalMsg = data[0] + "\n\n";
            txtDetail.setText(finalMsg);
            Matcher matcher = mPattern.matcher(finalMsg);
            if (matcher.find()) {
                setDNCState(matcher.group());
            }
        } else {
            StringBuilder finalLog = new StringBuilder();
            finalLog.append(data[0]).append("-").append("\t");
           boolean isTimedOut = true;
            StringBuilder restOfDetail = new StringBuilder();
            for (int i = 1; i < data.length; i++) {
                if (data[i] != null) {
                    Matcher matcher = mPattern.matcher(data[i]);
                    if (matcher.find()){
                        finalLog.append(data[i]).append("\n");
                        setLastState(matcher.group());
                        isTimedOut = false;
                    }else {
                         restOfDetail.append(data[i]).append("\t\t");
                    }
                }
            }
            restOfDetail.insert(0,"\t");
            if (isTimedOut) {
                finalLog.append("Timeout").append("\n");
            }
            finalLog.append(restOfDetail.toString()).append("\n").append("--------------------").append("\n");
            // Show final log
            txtDetail.append(finalLog.toString());
        }
    }

    private void setLastState(String msg) {
        txtLastState.setText(msg);
    }

    private void setDNCState(String msg) {
        txtDnsStatus.setText(msg);
    }

    private void initViews() {
        btnStart.setOnClickListener(v -> {
            // Only one trace runs at a time. Old rows and labels are cleared so that onUpdate
            // treats the next message as a new header.
            if (!isStarted) {
                mTraceLines.clear();
                txtDetail.setText("");
                txtLastState.setText("--");
                txtDnsStatus.setText("--");
                startTrace();
                txtButtonText.setText(R.string.routing__);
                mProgressBar.setVisibility(View.VISIBLE);
                txtButtonCounter.setVisibility(View.VISIBLE);
                isStarted = true;
            }
        });
        txtDetail.setMovementMethod(new ScrollingMovementMethod());

        // The visible SmartSpinner is only a label; tapping it opens the hidden Spinner's
        // dropdown.
        spnSelectServer.setOnClickListener((View view) -> mServerSpinner.performClick());
    }

    /**
     * Called from the trace callback on both success and failure. It restores the idle button and
     * clears isStarted so that a new trace can start.
     */
    void onTraceFinished() {
        txtButtonText.setText(R.string.start);
        mProgressBar.setVisibility(View.GONE);
        txtButtonCounter.setText("");
        txtButtonCounter.setVisibility(View.GONE);
        isStarted = false;
    }

    private List<String> getDomainsList() {
        List<String> list = new ArrayList<>();
        mStudents = Student.getAllStudent(getContext());
        for (Student student : mStudents) {
            String schoolDomain = student.getSettingServerAddress();
            if (schoolDomain.startsWith("https://")) {
                schoolDomain = schoolDomain.replace("https://", "");
            } else if (schoolDomain.startsWith("http://")) {
                schoolDomain = schoolDomain.replace("http://", "");
            }
            int slashIndex = schoolDomain.indexOf("/");
            String finalAddress = slashIndex >= 0 ? schoolDomain.substring(0, slashIndex) : schoolDomain;
            if (finalAddress.contains(":")) {
                finalAddress = finalAddress.substring(0, finalAddress.indexOf(":"));
            }
            list.add(finalAddress);
        }

        Student registerStudent = new Student();
        registerStudent.setFullName("Register");
        registerStudent.setSchoolName("Register");
        mStudents.add(0, registerStudent);
        list.add(0, registerDomain);
        return list;
    }

    private void startTrace() {
        mTraceRoute.traceRoute(mDomain, true);
    }

    private void findViews(View view) {
        txtDnsStatus = view.findViewById(R.id.fragment_trace_rout_txtDNS);
        txtLastState = view.findViewById(R.id.fragment_trace_rout_txtLastState);
        txtButtonText = view.findViewById(R.id.fragment_trace_rout_txtStartButtonText);
        txtButtonCounter = view.findViewById(R.id.fragment_trace_rout_txtStartButtonCounter);
        txtDetail = view.findViewById(R.id.fragment_trace_rout_txtDetail);
        mProgressBar = view.findViewById(R.id.fragment_trace_rout_txtStartButtonProgress);
        btnStart = view.findViewById(R.id.fragment_trace_rout_btnStart);
        spnSelectServer = view.findViewById(R.id.fragment_trace_rout_spnChooseServer);
        mServerSpinner = view.findViewById(R.id.fragment_trace_rout_spnChooseServerSpinner);
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onDestroyView() {
        // Detaches the singleton's callback before the views go away, so later trace events no
        // longer reach this fragment's views.
        mTraceRoute.setCallback(null);
        super.onDestroyView();
    }
}
