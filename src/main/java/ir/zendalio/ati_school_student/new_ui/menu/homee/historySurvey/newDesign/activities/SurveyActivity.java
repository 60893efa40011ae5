/*
 * Shows the active user's surveys in a searchable list. onCreate wires up the views, the listeners
 * and the SurveyListAdapter, then posts a get_survey request through myVolley. The response is
 * parsed into SurveyModel_2 builders, built, and returned through an OnVolleyResponseCallback.
 * SurveyGenerator then reshapes the list before it goes to the adapter, while each error is mapped
 * by its ErrorHelper code to a message in the empty-state area. The toolbar filters through the
 * adapter, and the match count the adapter reports drives the empty state. Tapping an item opens
 * SurveyDetailDialog, and a voice-search result fills the toolbar query.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.customClasses.HasDateInListItemDecoration;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.adapters.SurveyListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.dialogs.SurveyDetailDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models.SurveyModel_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyActivity extends AppCompatActivity {
	/**
	 * This is the request code for the speech recognizer started from the toolbar mic, and
	 * onActivityResult matches on it.
	 */
	private static final int SEARCH_REQ_CODE = 300;
	private NormalToolbar mNormalToolbar;
	private OnSearchListener mOnSearchListener;
	private String mActiveUserId;
	/**
	 * This stays null until the first successful, non-empty fetch; the search listener passes it
	 * to Util.
	 */
	private List<SurveyModel_2> mSurveyModels;
	private RecyclerView mSurveyListRecyclerView;
	private SurveyListAdapter mAdapter;
	private ProgressBar loadingView;
	private LinearLayout mNoItemContainer;
	/**
	 * This is assigned only by showPleaseWait.
	 */
	private ProgressDialog mProgressDialog;
	private ImageView imgNoItem;
	private TextView txtNoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_survey2);
		mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
		// findViews must run first, because initViews and the adapter setup below use the fields
		// it fills.
		findViews();
		// initListeners must run before setOnSearchListener below; otherwise the adapter would
		// receive a null listener.
		initListeners();
		initViews();

		setResult(3000);

		mSurveyListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mSurveyListRecyclerView.addItemDecoration(new HasDateInListItemDecoration(this));
		// The adapter starts empty, and rows appear only after a fetch succeeds.
		mAdapter = new SurveyListAdapter(this, new ArrayList<>());
		mAdapter.setOnSearchListener(mOnSearchListener);
		// The toolbar filters through the adapter, and the adapter reports the number of matches
		// to mOnSearchListener.
		mNormalToolbar.setFilterable(mAdapter);
		mAdapter.setOnItemClickListener(new OnListItemClickListener<SurveyModel_2>() {
			@Override
			public void onItemClicked(int position, SurveyModel_2 model) {
				openEditSurveyDialog(model);
			}
		});
		mSurveyListRecyclerView.setAdapter(mAdapter);

		fetchSurveyList(new OnVolleyResponseCallback<List<SurveyModel_2>>() {
			@Override
			public void onSuccess(List<SurveyModel_2> surveyList) {
				// The callback can fire after the activity is destroyed, so view work is skipped
				// in that case.
				if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
				hideLoading();

				if (surveyList.size() == 0) {
					showNoItem();
				} else {
					hideNoItem();
					// The SurveyGenerator output, not the raw surveyList, is kept in mSurveyModels
					// and given to the adapter.
					mSurveyModels = new SurveyModel_2.SurveyGenerator(surveyList).generate();
					mAdapter.setSurveyModels(mSurveyModels);
				}
			}

			@Override
			public void onError(ErrorHelper errorHelper) {
				if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
				hideLoading();
				// An error code outside these four only hides the loading view.
				switch (errorHelper.getCode()) {
					case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE: {
						Util.showNoItemWithCustomMessage(mNoItemContainer, mSurveyListRecyclerView, txtNoItem, imgNoItem, errorHelper.getMessage(), R.drawable.ic_survey);
					}
					break;
					case ErrorHelper.ErrorCode.CODE_NO_NETWORK: {
						Util.showNoNetwork(mNoItemContainer, mSurveyListRecyclerView, txtNoItem, imgNoItem);
					}
					break;
					case ErrorHelper.ErrorCode.CODE_UNKNOWN: {
						Util.showNoItemWithCustomMessage(mNoItemContainer, mSurveyListRecyclerView, txtNoItem, imgNoItem, errorHelper.getMessage(), R.drawable.ic_sad_cloud);
						// An unknown error also shows the exception detail in a snackbar anchored
						// on the no-item text.
						MySnackbar.showExceptionMessage(txtNoItem, errorHelper.getExceptionMessage());
					}
					break;
					case ErrorHelper.ErrorCode.CODE_TIME_OUT: {
						Util.showNoItemWithCustomMessage(mNoItemContainer, mSurveyListRecyclerView, txtNoItem, imgNoItem, R.string.can_not_connect_to_server, R.drawable.ic_sad_cloud);
					}
					break;
				}
			}
		});

		// Opening the list clears this user's survey notifications, both the system ones and the
		// in-app ones.
		NotificationUtil.clearNotifications(this, 10000, "survey", mActiveUserId);
		InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId, "survey");
	}


	private void initListeners() {
		mOnSearchListener = new OnSearchListener() {
			@Override
			public void onSearch(int count) {
				// This receives the count the adapter reports after filtering, and Util uses it
				// with mSurveyModels to switch between the list and the empty state.
				Util.handleSearchByCount(mSurveyModels, count, mNoItemContainer, mSurveyListRecyclerView, txtNoItem, imgNoItem);
			}
		};
	}


	private void showNoItemFounded() {
		if (mNoItemContainer.getVisibility() != View.VISIBLE) {
			mNoItemContainer.setVisibility(View.VISIBLE);
		}
		if (mSurveyListRecyclerView.getVisibility() != View.VISIBLE) {
			mSurveyListRecyclerView.setVisibility(View.GONE);
		}
		txtNoItem.setText(R.string.no_item_founded);
	}


	/**
	 * showPleaseWait must have run before this is called; otherwise mProgressDialog is null.
	 */
	private void progressFailedNoNetwork() {
		mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
	}

	private void showPleaseWait() {
		// A new dialog is built on every call, but it is shown only when no fragment already holds
		// the tag, so repeated calls do not stack dialogs.
		mProgressDialog = ProgressDialog.getInstance(getString(R.string.delete_survey_dialog_title), getString(R.string.delete_survey_dialog_message));
		if (getSupportFragmentManager().findFragmentByTag("delete_survey_please_wait") == null) {
			mProgressDialog.show(getSupportFragmentManager(), "delete_survey_please_wait");
		}
	}


	private void initViews() {
		mNormalToolbar.setOnCloseButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mNormalToolbar.setOnMicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startSpeechRecognizer(SurveyActivity.this, SEARCH_REQ_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is checked for null because a cancelled or failed recognizer can return no intent.
		if (requestCode == SEARCH_REQ_CODE && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<String> resultArray = (ArrayList<String>) data.getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first recognition result is used as the toolbar query.
			if (!resultArray.isEmpty()) {
				mNormalToolbar.setQuery(resultArray.get(0), true);
			}
		}
	}

	private void openEditSurveyDialog(SurveyModel_2 surveyModel) {
		// A null selection becomes empty so that split works. For example, "2,5" gives ["2","5"],
		// while "" gives a one-element list [""].
		if (surveyModel.getSelectedOptions() == null) {
			surveyModel.setSelectedOptions("");
		}

		SurveyDetailDialog surveyDetailDialog = SurveyDetailDialog.getInstance(surveyModel, Arrays.asList(surveyModel.getSelectedOptions().split(",")));
		surveyDetailDialog.setOnSurveySaveListener(new OnVolleyResponseCallback<SurveyModel_2>() {
			@Override
			public void onSuccess(SurveyModel_2 surveyModel) {
				updateSurveyList(surveyModel);
			}

			@Override
			public void onError(ErrorHelper errorHelper) {
				// The three known error codes show the message as a toast, and CODE_UNKNOWN also
				// shows the exception text in a snackbar on the empty-state container.
				switch (errorHelper.getCode()) {
					case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
					case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
					case ErrorHelper.ErrorCode.CODE_TIME_OUT: {
						Toast.makeText(SurveyActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
					case ErrorHelper.ErrorCode.CODE_UNKNOWN: {
						Toast.makeText(SurveyActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
						MySnackbar.showExceptionMessage(mNoItemContainer, errorHelper.getExceptionMessage());
					}
					break;
				}
			}
		});
		// The tag check stops a quick double tap from opening two detail dialogs.
		if (getSupportFragmentManager().findFragmentByTag("survey_detail_dialog") == null) {
			surveyDetailDialog.show(getSupportFragmentManager(), "survey_detail_dialog");
		}
	}

	private void updateSurveyList(SurveyModel_2 surveyModel) {
	}


	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void showNoItem() {
		mNoItemContainer.setVisibility(View.VISIBLE);
	}

	private void hideNoItem() {
		mNoItemContainer.setVisibility(View.GONE);
	}

	/**
	 * The request sends the session under active_user and get_survey under status. The myVolley
	 * subclass's onResponse and onErrorResponse route every outcome to callback.
	 */
	private void fetchSurveyList(OnVolleyResponseCallback<List<SurveyModel_2>> callback) {
		Map<String, String> post = new HashMap<>();
		post.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
		post.put("status", "get_survey");

		new myVolley(getApplicationContext(), mActiveUserId, post) {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					// The envelope's data is a Gson LinkedTreeMap, so arr_survey is turned back
					// into a string and parsed again as a list of builders.
					Connection.response_structure rs = new Gson().fromJson(response, Connection.response_structure.class);
					String result = rs.result;
					LinkedTreeMap info = (LinkedTreeMap) rs.data;
					// Any result other than ok is treated as a server message, and the text is
					// read from data's message key.
					if (result.equals("ok")) {
						String arr_survey = info.get("arr_survey").toString();
						List<SurveyModel_2.Builder> surveyModelBuilders = new Gson().fromJson(arr_survey, new TypeToken<List<SurveyModel_2.Builder>>() {
						}.getType());
						List<SurveyModel_2> surveyModels = new ArrayList<>();
						for (SurveyModel_2.Builder builder : surveyModelBuilders) {
							surveyModels.add(builder.build());
						}

						callback.onSuccess(surveyModels);
					} else {
						String message = info.get("message").toString();
						callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, message));

					}
				} catch (Exception e) {
					// Any exception during parsing, such as a missing key or a null result,
					// becomes an ErrorHelper built from the request map and the raw response.
					callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(SurveyActivity.this.getApplicationContext(), e, "دریافت لیست نظرسنجی", post, response, SurveyActivity.class));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// Transport-level failures are converted through the same helper, but without a
				// response body.
				callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(SurveyActivity.this.getApplicationContext(), error, "دریافت لیست نظرسنجی", post, SurveyActivity.class));
			}
		};

	}

	private void findViews() {
		mSurveyListRecyclerView = findViewById(R.id.survey_activity_recyclerView);
		loadingView = findViewById(R.id.survey_activity_loading);
		mNoItemContainer = findViewById(R.id.survey_activity_no_survey_container);
		mNormalToolbar = findViewById(R.id.survey_activity_normal_toolbar);
		imgNoItem = findViewById(R.id.survey_activity_imgNoItem);
		txtNoItem = findViewById(R.id.survey_activity_txtNoItem);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search panel and leaves the activity only when no panel is
		// showing.
		if (mNormalToolbar.isShowing()) {
			mNormalToolbar.closeSearchPanel();
		} else {
			super.onBackPressed();
		}
	}
}
