/*
 * Lets the user choose who may contact them: it requests the current contact filter from the
 * server, shows three filter types and, for the custom type, seven constraint rows, then sends the
 * edited filter back. Replies arrive in onResult, which fills the shared fields and calls
 * buildLists to create both adapters. Taps on constraint rows open picker screens with request
 * codes 0, 1 and 3 to 6, and their answers return through onActivityResult into the same fields.
 * Answers for questions "1", "25" and "3" live in answersByQuestion under bracketed keys such as
 * "[25]". A successful save either finishes or, during registration, moves on to the next signup
 * screen.
 */
package com.brireza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.SessionManager;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both API calls are given this activity, and their replies are told apart in onResult by
 * requestType.
 */
public class ContactFilterActivity extends SimpleMemberActivity {
	/**
	 * Shows the three filter types; its adapter exists only after buildLists has run.
	 */
	private ListView filterList;
	private FilterAdapter filterAdapter;
	/**
	 * This value is used directly as an index into filterItems, so the row order built in
	 * buildLists fixes what each number means.
	 */
	private int filterType;
	/**
	 * Country codes chosen as custom constraints, held as a JSON array of strings; onResult and
	 * request code 3 in onActivityResult replace it whole.
	 */
	private JSONArray selectedCountries;
	/**
	 * Both age bounds use -1 for no limit, shown as the "any" text and produced by the age
	 * picker's first row.
	 */
	private int youngerYears = -1;
	private int olderYears = -1;
	/**
	 * Read from the "is_register" extra; it decides the signup event, the extra menu setup and
	 * where a successful save leads.
	 */
	private boolean fromRegistration;
	/**
	 * Three rows whose index is the filter type, so each row's selected flag mirrors filterType.
	 */
	private ArrayList<FilterItem> filterItems;
	private ListView constraintList;
	private FilterAdapter constraintAdapter;
	/**
	 * Mirrored into the selected flag of constraint row 2, which is the only constraint row that
	 * shows a check mark.
	 */
	private boolean withPhotoOnly;
	/**
	 * Seven rows with empty titles; FilterAdapter builds each row's text by position from the
	 * activity's fields.
	 */
	private ArrayList<FilterItem> constraintItems;
	/**
	 * Server's country list, each element a one-key object mapping a code to its display name.
	 */
	private JSONArray countryOptions;
	/**
	 * Answer arrays for questions "1", "3" and "25", keyed "[1]", "[3]" and "[25]"; an array
	 * holding -1 means no restriction.
	 */
	private HashMap<String, JSONArray> answersByQuestion;
	/**
	 * Per question id, an object whose "extsearchhead" gives the row title and whose "options"
	 * array feeds the summaries and the selection screen.
	 */
	private JSONObject questionsData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_contact_me_layout);
		setActionBarTitle(getString(R.string.who_can_contact_me));
		enableHomeUp();
		
		filterList = (ListView)findViewById(R.id.contact_filter_list);
		constraintList = (ListView)findViewById(R.id.filter_constrains_list);
		// The intent must carry extras, since getExtras is dereferenced directly; a missing flag
		// reads as false.
		fromRegistration = getIntent().getExtras().getBoolean("is_register");
		
		if (fromRegistration) {
			AppUtils.logEvent(this, "signup_filter");
		}
		
		// The reply is handled in onResult, which hides the progress shown next.
		ApiRequests.getContactFilter(this);
		showProgress();
		
		// Both start empty; a successful load replaces them.
		selectedCountries = new JSONArray();
		countryOptions = new JSONArray();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.generic_save_menu, menu);
		
		// The extra menu setup is applied only during registration.
		if (fromRegistration)
			AppUtils.initMenu(getContext2(), menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if (item.getItemId() == R.id.save_btn) {
			// Only the custom type sends constraints; the other types are saved with -1 ages, the
			// photo flag off and no countries or answers.
			if (filterType == 2) {
				// convert the JSON answer arrays to string lists
				HashMap<String, ArrayList<String>> finalAnswers = new HashMap<String, ArrayList<String>>();
				JSONArray answers_raw;
				ArrayList<String> answers;
				// Keys keep their brackets; Gson turns a stored [-1] into the string list ["-1"],
				// since a JSON number is read as a string here.
				for (Map.Entry<String, JSONArray> answers_entry : answersByQuestion.entrySet()) {
					answers_raw = answers_entry.getValue();
					answers = new Gson().fromJson(answers_raw.toString(),
					new TypeToken<ArrayList<String>>(){}.getType());
					
					finalAnswers.put(answers_entry.getKey(), answers);
				}
				
				ApiRequests.saveContactFilter(this, filterType, youngerYears, olderYears, withPhotoOnly, selectedCountries, finalAnswers);
			}
			else {
				ApiRequests.saveContactFilter(this, filterType, -1, -1, false, null, null);
			}
			
			// Stays visible until onResult gets the save reply.
			showProgress();
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing; each request code matches the constraint row that
		// opened it, with code 2 unused because the photo row toggles in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0)
				youngerYears = data.getIntExtra("resultValue", -1);
			else if (requestCode == 1)
				olderYears = data.getIntExtra("resultValue", -1);
			else if (requestCode == 3) {
				try {
					@SuppressWarnings("unchecked")
					ArrayList<String> selection = (ArrayList<String>)data.getSerializableExtra("resultValue");
					// The list holds the codes from the country screen, possibly only "AA".
					selectedCountries = new JSONArray(selection);
				} catch (Exception e) {
					CrashLogger.logContactFilter(e);
					selectedCountries = new JSONArray();
				}
			}
			else if (requestCode == 4) {
				Serializable values = data.getSerializableExtra("resultValue");
				// Codes 4, 5 and 6 map to questions "1", "25" and "3", matching constraint rows 4
				// to 6.
				putAnswer(values, "1");
			}
			else if (requestCode == 5) {
				Serializable values = data.getSerializableExtra("resultValue");
				putAnswer(values, "25");
			}
			else if (requestCode == 6) {
				Serializable values = data.getSerializableExtra("resultValue");
				putAnswer(values, "3");
			}
			
			// Redraws the constraint rows so titles and summaries show the new values;
			// constraintAdapter exists once buildLists has run.
			constraintAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stores the returned list as a JSON array, replacing earlier answers; for question "25" the
	 * key becomes "[25]".
	 */
	private void putAnswer(Serializable values, String question) {
		ArrayList<String> selection = (ArrayList<String>)values;
		answersByQuestion.put("[" + question + "]", new JSONArray(selection));
	}
	
	/**
	 * Called after each successful load and rebuilds both adapters and listeners; the selected
	 * flags come from filterType and withPhotoOnly, so those must be set first.
	 */
	private void buildLists() {
		filterItems = new ArrayList<FilterItem>();
		filterItems.add(new FilterItem(getString(R.string.contactfilter_auto), filterType == 0));
		filterItems.add(new FilterItem(getString(R.string.contactfilter_all), filterType == 1));
		filterItems.add(new FilterItem(getString(R.string.contactfilter_custom), filterType == 2));
		
		filterAdapter = new FilterAdapter(this, filterItems, 0);
		filterList.setAdapter(filterAdapter);
		filterList.setOnItemClickListener(new OptionClickListener(0));
		
		constraintItems = new ArrayList<FilterItem>();
		boolean selected;
		// Positions 0 to 6 stand for younger age, older age, photo only, countries, and questions
		// "1", "25" and "3", in the order FilterAdapter and OptionClickListener expect.
		for (int i = 0; i <= 6; i++) {
			selected = false;
			if (i == 2)
				selected = withPhotoOnly;
			
			constraintItems.add(new FilterItem("", selected));
		}
		
		constraintAdapter = new FilterAdapter(this, constraintItems, 1);
		constraintList.setAdapter(constraintAdapter);
		constraintList.setOnItemClickListener(new OptionClickListener(1));
		
		// Only the custom type shows the constraints; otherwise the list keeps the visibility it
		// already had.
		if (filterType == 2)
			constraintList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One list row; constraint rows use only the selected flag.
	 */
	private class FilterItem {
		String title;
		boolean selected = false;
		
		FilterItem(String title, boolean selected) {
			this.title = title;
			this.selected = selected;
		}
	}
	
	/**
	 * Mode 0 draws type rows from their titles; mode 1 builds each constraint row from the
	 * activity's current fields, so notifyDataSetChanged alone shows edited values.
	 */
	private class FilterAdapter extends ArrayAdapter<FilterItem> {
		private int mode;
		
		FilterAdapter(Context context, ArrayList<FilterItem> items, int mode) {
			super(context, R.layout.selection_list_item, items);
			this.mode = mode;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field drawn below is reset on each call.
			if (convertView == null) {
				convertView = ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.selection_list_item, parent, false);
			}
			
			FilterItem fi = getItem(position);
			TextView titleText = (TextView)convertView.findViewById(R.id.text);
			TextView titleText2 = (TextView)convertView.findViewById(R.id.value_txt);
			ImageView selectedIndecator = (ImageView)convertView.findViewById(R.id.selected_indecator);
			
			if (mode == 0)
				titleText.setText(fi.title);
			else if (mode == 1) {
				String title = "";
				String val = "";
				
				if (position == 0) {
					// For example, youngerYears 30 gives the younger label, then "30", then the
					// years label; -1 puts the "any" text in place of the number.
					String age = youngerYears == -1 ? getString(R.string.any_txt) : "" + youngerYears;
					title = getString(R.string.contactfilter_younger) + " " + age + " " + getString(R.string.years_txt);
				}
				else if (position == 1) {
					String age = olderYears == -1 ? getString(R.string.any_txt) : "" + olderYears;
					title = getString(R.string.contactfilter_older) + " " + age + " " + getString(R.string.years_txt);
				}
				else if (position == 2) {
					title = getString(R.string.search_only_with_photo);
				}
				else if (position == 3) {
					title = getString(R.string.countries01);
					// Shows the first chosen country's name, with ",..." when more are chosen.
					val = summarizeSelection(countryOptions, selectedCountries);
				}
				else if (position == 4) {
					title = getSearchHeader("1");
					val = getSelectionSummary("1");
				}
				else if (position == 6) {
					title = getSearchHeader("3");
					val = getSelectionSummary("3");
				}
				else if (position == 5) {
					title = getSearchHeader("25");
					val = getSelectionSummary("25");
				}
				
				// Rows 0 to 2 have no value text, so this clears any text left on a recycled row.
				titleText2.setText(val);
				titleText.setText(title);
			}
			
			// Both modes take the check mark from the item's selected flag.
			if (fi.selected) {
				selectedIndecator.setVisibility(View.VISIBLE);
			}else {
				selectedIndecator.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Mode 0 switches the filter type; mode 1 edits the constraint at the tapped row.
	 */
	private class OptionClickListener implements AdapterView.OnItemClickListener {
		private int mode;
		
		OptionClickListener(int mode) {
			this.mode = mode;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
			if (mode == 0) {
				// filterType must be 0 to 2 here because it indexes the three rows; the old row
				// loses its check before the new one gets it.
				filterItems.get(filterType).selected = false;
				
				// Leaving the custom type hides the constraints, and entering it shows them again.
				if (filterType == 2)
					constraintList.setVisibility(View.INVISIBLE);
				
				filterType = position;
				filterItems.get(filterType).selected = true;
				
				if (filterType == 2)
					constraintList.setVisibility(View.VISIBLE);
				
				filterAdapter.notifyDataSetChanged();
			}
			else if (mode == 1) {
				// Both age rows pass the current bound and a mode that only sets the picker's
				// title; the request code equals the row position.
				if (position == 0) {
					Intent intent = new Intent(ContactFilterActivity.this,
					ContactFilterAgeSelectActivity.class);
					intent.putExtra("selected_item", youngerYears);
					intent.putExtra("mode", 0);
					startActivityForResult(intent, 0);
				}
				else if (position == 1) {
					Intent intent = new Intent(ContactFilterActivity.this,
					ContactFilterAgeSelectActivity.class);
					intent.putExtra("selected_item", olderYears);
					intent.putExtra("mode", 1);
					startActivityForResult(intent, 1);
				}
				else if (position == 2) {
					// Photo only toggles in place, with no extra screen, and the flag is copied to
					// the row.
					withPhotoOnly = !withPhotoOnly;
					constraintItems.get(2).selected = withPhotoOnly;
					constraintAdapter.notifyDataSetChanged();
				}
				else if (position == 3) {
					Intent intent = new Intent(ContactFilterActivity.this,
					ContactFilterCountryActivity.class);
					// Options and current selection travel as JSON text, which the country screen
					// parses again.
					intent.putExtra("options_list", countryOptions.toString());
					intent.putExtra("selected_item", selectedCountries.toString());
					intent.putExtra("title", getString(R.string.countries01));
					startActivityForResult(intent, 3);
				}
				else if (position == 4) {
					// Each question row uses its position as the request code, so onActivityResult
					// can tell which question the answers belong to.
					openSelectionScreen("1", 4);
				}
				else if (position == 5) {
					openSelectionScreen("25", 5);
				}
				else if (position == 6) {
					openSelectionScreen("3", 6);
				}
			}
		}
	}
	
	/**
	 * Progress is hidden first, for every request type and status.
	 */
	@Override
	public void onResult(Response response, JSONObject data) {
		hideProgress();
		JSONObject user;
		
		if (response.requestType == RequestType.CONTACT_FILTER) {
			if (response.status == ResultStatus.SUCCESS) {
				try {
					// A missing "contact_filter" or "user" throws to the outer catch, so no list
					// is built and the screen stays empty.
					JSONObject contactFilter = data.getJSONObject("contact_filter");
					user = contactFilter.getJSONObject("user");
					
					// Each field is read in its own try, so one bad value keeps that field's
					// previous or default value; on a first load a missing "type" leaves
					// filterType 0.
					try {
						filterType = user.getInt("type");
					} catch (Exception e) {
						CrashLogger.logContactFilter(e);
					}
					
					try {
						if (user.has("younger")) {
							youngerYears = user.getInt("younger");
						}
					} catch (Exception e) {
						CrashLogger.logContactFilter(e);
					}
					
					try {
						if (user.has("older")) {
							olderYears = user.getInt("older");
						}
					} catch (Exception e) {
						CrashLogger.logContactFilter(e);
					}
					
					try {
						// The photo flag is on only when the key exists and the flag reads as set.
						withPhotoOnly = user.has("photo")
						&& AppUtils.getJsonFlag("photo", user);
					} catch (Exception e) {
						withPhotoOnly = false;
						CrashLogger.logContactFilter(e);
					}
					
					// Cleared first so a reload never keeps earlier countries.
					selectedCountries = new JSONArray();
					
					try {
						if (user.has("countries")) {
							String selected_countries = user.getString("countries");
							if (!AppUtils.isBlankValue(selected_countries)) {
								// "countries" holds a JSON object as text; only the map's values
								// are kept as codes, and a HashMap gives them in no fixed order.
								HashMap<String, String> countryMap = new Gson().fromJson(
								selected_countries, new TypeToken<HashMap<String, String>>() {
								}.getType());
								
								selectedCountries = new JSONArray(countryMap.values());
							}
						}
					}
					catch (Exception e) {
						selectedCountries = new JSONArray();
						// The raw text is logged before the exception so the failing value can be
						// seen.
						if (user.has("countries"))
							Crashlytics.log(user.getString("countries"));
						CrashLogger.logContactFilter(e);
					}
					
					try {
						// Feeds the country screen and the country summary.
						countryOptions = contactFilter.getJSONArray("countries");
					} catch (Exception e) {
						countryOptions = new JSONArray();
						CrashLogger.logContactFilter(e);
					}
					
					answersByQuestion = new HashMap<String, JSONArray>();
					// This throws when the field is missing, which sends control to the outer
					// catch and skips buildLists.
					questionsData = user.getJSONObject("questions_data");
					
					JSONObject question = null;
					try {
						// An absent key, JSON null or the text "null" all leave question null, so
						// every question falls back to no restriction.
						if (user.has("question")
						&& user.get("question") != null
						&& !user.get("question").toString().equalsIgnoreCase("null"))
							question = user.getJSONObject("question");
					} catch (Exception e) {
						CrashLogger.logContactFilter(e);
					}
					
					// The same three ids that constraint rows 4 to 6 edit.
					String[] questionsToRequest = { "1", "3", "25" };
					for (String qid : questionsToRequest) {
						try {
							JSONArray answers = null;
							
							if (question != null && question.has(qid))
								answers = question.getJSONArray(qid);
							
							if (answers == null || answers.length() == 0) {
								// "-1" marks a question without restriction
								answers = new JSONArray("[-1]");
							}
							
							answersByQuestion.put("[" + qid + "]", answers);
						} catch (Exception e) {
							CrashLogger.logContactFilter(e);
						}
					}
					
					// Reached only when no JSONException escaped the steps above.
					buildLists();
				}
				catch (JSONException e) {
					CrashLogger.logContactFilter(e);
				}
			}
			
			// A failed load leaves the screen empty, with no retry.
			return;
		}
		else if (response.requestType == RequestType.SAVE_CONTACT_FILTER) {
			// A failed save leaves the screen open with the user's edits.
			if (response.status == ResultStatus.SUCCESS) {
				if (fromRegistration) {
					goNext();
				}
				else
					finish();
			}
		}
	}
	
	/**
	 * Social logins go straight to the done screen; others go to email validation, still flagged
	 * as registration.
	 */
	private void goNext() {
		if (SessionManager.isSocialLogin(getApplicationContext())) {
			startActivity(new Intent(this, RegisterDoneActivity.class));
		}
		else {
			Intent i = new Intent(this, EmailValidationActivity.class);
			i.putExtra("is_register", true);
			startActivity(i);
		}
	}
	
	/**
	 * For question "25" this reads questionsData["25"]["extsearchhead"]; a missing entry is logged
	 * and gives "".
	 */
	private String getSearchHeader(String questionId) {
		try {
			return questionsData.getJSONObject(questionId).getString("extsearchhead");
		} catch (JSONException e) {
			CrashLogger.logContactFilter(e);
		}
		
		return "";
	}
	
	/**
	 * Returns the first selected option's name, plus ",..." when more are selected. With options
	 * [{"DE":"Germany"},{"FR":"France"}] and selection ["FR","DE"], the result is "France,...". An
	 * empty selection, a first value of "-1" or no match gives "".
	 */
	private String summarizeSelection(JSONArray options, JSONArray selectedOptions) {
		if (selectedOptions.length() == 0)
			return "";
		
		String summary = "";
		
		try {
			// getString also turns a numeric -1 into "-1", so both forms count as unrestricted.
			if (selectedOptions.getString(0).equals("-1"))
				return "";
			
			for (int i = 0; i < options.length(); i++) {
				JSONObject option = options.getJSONObject(i);
				if (option.has(selectedOptions.getString(0))) {
					summary = option.getString(selectedOptions.getString(0));
					break;
				}
			}
			
			// The suffix is added only when a name was found.
			if (summary.length() > 0 && selectedOptions.length() > 1) {
				summary += ",...";
			}
		} catch (Exception e) {
			summary = "";
			CrashLogger.logContactFilter(e);
		}
		
		return summary;
	}
	
	/**
	 * Any failure, including a question with no stored answers, is logged and yields "".
	 */
	private String getSelectionSummary(String questionId) {
		try {
			JSONObject question = questionsData.getJSONObject(questionId);
			JSONArray options = question.getJSONArray("options");
			JSONArray sel = answersByQuestion.get("[" + questionId + "]");
			
			return summarizeSelection(options, sel);
		} catch (Exception e) {
			CrashLogger.logContactFilter(e);
		}
		
		return "";
	}
	
	/**
	 * Sends the header, the current answers and the options as JSON text; answers for the id must
	 * already exist, which onResult provides for "1", "3" and "25". If the options cannot be read,
	 * the screen still opens without them.
	 */
	private void openSelectionScreen(String questionId, int requestCode) {
		Intent intent = new Intent(ContactFilterActivity.this,
		MultiSelectActivity.class);
		intent.putExtra("title", getSearchHeader(questionId));
		intent.putExtra("selected_item", answersByQuestion.get("[" + questionId + "]").toString());
		try {
			intent.putExtra("options_list", questionsData.getJSONObject(questionId).getJSONArray("options").toString());
		} catch (JSONException e) {
			CrashLogger.logContactFilter(e);
		}
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public String getAuthUrl() {
		return "ContactFilterActivity";
	}
}
