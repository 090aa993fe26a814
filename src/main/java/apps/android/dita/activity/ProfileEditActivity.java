/*
 * Loads the signed-in user's profile into an edit form and sends the edited profile back through a
 * ProfileClient. initViews wires the widgets, then creates the client with a listener and starts
 * the fetch. Request type 1 fills the form through fillForm; request type 2 reports the update
 * result and re-enables the controls that doSend disabled. The send button stays disabled until
 * the nickname field holds text. Spinner item keys are the numeric codes sent to the server: sex
 * and blood positions equal their keys, while country positions are the key minus one.
 */
package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.cf.linno.android.AuthUtil;
import com.cf.linno.android.ProfileClient;
import com.cf.linno.android.ProfileListener;
import com.privinex.decopic.R;

import apps.android.common.util.ExceptionUtil;
import apps.android.common.util.KeyValue;
import apps.android.common.util.LabelProvider;
import apps.android.common.util.LabeledArrayAdapter;
import apps.android.dita.data.prefs.MagazinePreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileEditActivity extends DitaCommonActivity implements OnTouchListener {
	private Button sendButton;
	private View disabledCover;
	private ImageButton backButton;
    private EditText introductionField;
    private RadioGroup birthDayGroup;
    private DatePicker birthDayPicker;
    private ProfileClient profileUpdater;
    /**
     * Stays -1 until a radio button is checked, by the user or by fillForm, and doSend sends
     * whatever value it holds at that moment.
     */
    int birthdateView = -1;       //誕生日の公開フラグ
	ProgressDialog pd;
	EditText nicknameField;
	Spinner sexSpinner;
	Spinner countrySpinner;
	Spinner bloodSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.profile_edit_activity);
		// Once per screen, so returning to it keeps what was typed and the dialog shown.
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		// hideKeyboard acts only when the nickname field has focus.
		hideKeyboard(findViewById(R.id.root));
		
		super.onDestroy();
	}

	private void initViews() {
        // Touches on the scroll view reach onTouch, which hides the keyboard.
        findViewById(R.id.scroll_view).setOnTouchListener(this);
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(getApplication().getString(R.string.connecting_msg));
		sendButton = (Button)findViewById(R.id.send_button);
		disabledCover = findViewById(R.id.disabled_cover);
        backButton = (ImageButton)findViewById(R.id.back_button);
        initNickname();
        introductionField = (EditText) findViewById(R.id.edit_introduction);
        // 自己紹介のテキストエリアの高さを画面密度に合わせて設定
        introductionField.setWidth(introductionField.getWidth());
        // Height scales with density, so with a density of 2.0 the field is 200 pixels tall.
        introductionField.setHeight((int)(density * 100));
        initSexSpinner();
        birthDayGroup = (RadioGroup)findViewById(R.id.birthday_group);
        birthDayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	@Override
        	// 誕生日の公開フラグを設定
			// 0:公開しない 1:公開する
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				   case R.id.birthday_private:
					   birthdateView = 0;
					   break;
				   case R.id.birthday_published:
					   birthdateView = 1;
					   break;
				}
			}
		});
        birthDayPicker = (DatePicker)findViewById(R.id.datepicker_birthday);
        initCountrySpinner();
        initBloodSpinner();
        // Starts disabled; the nickname TextWatcher enables it once text arrives, whether typed or
        // set by fillForm.
        setSendEnabled(false);

		// sessionHolder comes from DitaCommonActivity, and this client handles both the fetch
		// below and the update sent by doSend.
		profileUpdater = new ProfileClient(this,sessionHolder.getSessionInfo());
		profileUpdater.setListener(new ProfileListener(){
			@Override
			public void onResult(boolean isSuccess, int requestType, HashMap<String, String> param) {
				String message = "";
				switch(requestType){
				// This is the result doSend waits for, so every branch here must dismiss the
				// progress dialog and re-enable the controls.
				case 2:
					if(isSuccess){
						message = "プロフィール変更が完了しました";
						Bundle extras = null;
						if(getIntent().getExtras()!=null){
							extras = getIntent().getExtras();
						}
						// A successful update sets the profile-refresh flag only when the screen
						// was started with the FROM_ACTIVITY extra equal to 12.
						if(extras!=null && extras.getInt("FROM_ACTIVITY", 0)==12){
							MagazinePreferences prefs = new MagazinePreferences(getApplicationContext());
							prefs.setProfileRefreshNeeded(true);
						}
					}else{
						message = "プロフィール変更に失敗しました";
						if(param!=null){
							// The server's error text replaces the generic failure message only
							// when it is present and non-empty.
							if(param.get("errorMessage")!=null && !"".equals(param.get("errorMessage"))){
								message = param.get("errorMessage");
							}
						}
					}
	            	if (pd.isShowing()) {
	            		pd.dismiss();
	            	}
	            	setControlsEnabled(true);
	   	            Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
					break;
				case 1:
					if(isSuccess){
						// Each numeric field must be present and be a decimal integer string,
						// because Integer.parseInt throws otherwise.
						fillForm(param.get("nickname"), Integer.parseInt(param.get("sex"))
								, Integer.parseInt(param.get("country_id")), Integer.parseInt(param.get("blood"))
								, Integer.parseInt(param.get("birth_year")), Integer.parseInt(param.get("birth_month"))
								, Integer.parseInt(param.get("birth_day")), param.get("introduction")
								, Integer.parseInt(param.get("birthdate_view")) );
					}else{
						// A failed fetch leaves nothing to edit; the dialog's only button closes
						// the screen.
						showImageErrorDialog();
					}
					break;
				}
			}
		});
		profileUpdater.fetchProfile();
	}

    /**
     * Disables the back button along with sending while an update is in flight, so the screen
     * cannot be left before the result arrives.
     */
    private void setControlsEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
        setSendEnabled(enabled);
    }

	/**
	 * disabledCover is shown exactly while the send button is disabled.
	 */
	private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
		if (enabled) {
			disabledCover.setVisibility(View.INVISIBLE);
		} else {
			disabledCover.setVisibility(View.VISIBLE);
		}
	}

	private void initNickname() {
		nicknameField = (EditText)findViewById(R.id.edit_nickname);
		nicknameField.addTextChangedListener(new TextWatcher(){
		    @Override
		    public void afterTextChanged(Editable s) {
		    	// ニックネームが未入力の場合は送信活性しない
		    	if (nicknameField.getText().toString().length() > 0 ){
		    		setSendEnabled(true);
		    	} else {
		    		setSendEnabled(false);
		    	}
		    }
		    
			@Override
			
			public void beforeTextChanged(CharSequence s, int start, int before,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	private void initSexSpinner() {
		sexSpinner = (Spinner) findViewById(R.id.spinner_sex);
		LabeledArrayAdapter<KeyValue> adapter = new LabeledArrayAdapter<KeyValue>(
				this,
				R.layout.white_spinner_item,
				new LabelProvider<KeyValue>() {
					@Override
					public String getLabel(
							KeyValue item) {
						return item.value;
					}
				});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Key equals position here (for example "2" is at position 2), which fillForm relies on
		// when it calls setSelection(sex).
		adapter.add(new KeyValue("0", "選択なし"));
		adapter.add(new KeyValue("1", "女性"));
		adapter.add(new KeyValue("2", "男性"));
		sexSpinner.setAdapter(adapter);
		sexSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				KeyValue item = (KeyValue) sexSpinner
						.getSelectedItem();
				// The selection is only logged; doSend reads the selected item again when sending.
				Log.e("SDK", "key=" + item.key + ",value="
						+ item.value);
			}

			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
	}

	private void initCountrySpinner() {
		countrySpinner = (Spinner) findViewById(R.id.spinner_country);
		LabeledArrayAdapter<KeyValue> adapter = new LabeledArrayAdapter<KeyValue>(
				this,
				R.layout.white_spinner_item,
				new LabelProvider<KeyValue>() {
					@Override
					public String getLabel(
							KeyValue item) {
						return item.value;
					}
				});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String[] countryArray = loadCountryNames();
		// For country keys 1..n, position 0 holds id 1, which is why fillForm selects country-1.
		for (int i = 0; i < countryArray.length; i++) {
			// IDは1からセットする
			adapter.add(new KeyValue(Integer.toString(i+1), countryArray[i]));
		}
		countrySpinner.setAdapter(adapter);
		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				KeyValue item = (KeyValue) countrySpinner
						.getSelectedItem();
				Log.e("SDK", "key=" + item.key + ",value="
						+ item.value);
			}

			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
	}

	private void initBloodSpinner() {
		bloodSpinner = (Spinner) findViewById(R.id.spinner_blood);
		LabeledArrayAdapter<KeyValue> adapter = new LabeledArrayAdapter<KeyValue>(
				this,
				R.layout.white_spinner_item,
				new LabelProvider<KeyValue>() {
					@Override
					public String getLabel(
							KeyValue item) {
						return item.value;
					}
				});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// As with sex, position equals key (for example "3" is at position 3), so fillForm can
		// pass the server value straight to setSelection.
		adapter.add(new KeyValue("0", "選択なし"));
		adapter.add(new KeyValue("1", "A型"));
		adapter.add(new KeyValue("2", "B型"));
		adapter.add(new KeyValue("3", "AB型"));
		adapter.add(new KeyValue("4", "O型"));
		bloodSpinner.setAdapter(adapter);
		bloodSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				KeyValue item = (KeyValue) bloodSpinner
						.getSelectedItem();
				Log.e("SDK", "key=" + item.key + ",value="
						+ item.value);
			}

			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void backPage(View view) {
		finish();
	}
	
	/**
	 * The dialog cannot be cancelled, so the OK button, which finishes the activity, is the only
	 * way out.
	 */
	final void showImageErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
				"設定済み画像が取得できませんでした。インターネット接続状況が良い場所で再度お試しください。");
       	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface dialog, int whichButton) {
				finish();
       		}
       	});
       	
       	AlertDialog alert = builder.create();
       	alert.setCancelable(false);
       	alert.show();
	}
	public void doSend(View view) {
		String  nickname	    = nicknameField.getText().toString();
		// Newlines are stripped before both the byte-length check and the send, so the sent text
		// matches the text that was measured.
		String  introduction    = introductionField.getText().toString().replace("\n", "");
		byte [] introductionBytes  = null;
		int     sex             = -1; 
		int     country         = -1; 
		int     blood           = -1; 

		try {
			// If encoding fails, introductionBytes stays null and the length check below is
			// skipped.
			introductionBytes  = introduction.getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			Log.e("ProfileEditActivity","doSend:" + ExceptionUtil.stackTraceToString(e));
		}
		// The spinner keys are parsed back to their numeric codes, for example blood type "AB"
		// gives key "3", which becomes 3.
		sex                     = Integer.parseInt(((KeyValue) sexSpinner.getSelectedItem()).key);
		country                 = Integer.parseInt(((KeyValue) countrySpinner.getSelectedItem()).key);
		blood                   = Integer.parseInt(((KeyValue) bloodSpinner.getSelectedItem()).key);

		int     year            = birthDayPicker.getYear();
		// DatePicker months run from 0, so March comes back as 2 and is sent as 3.
		int		month           = birthDayPicker.getMonth() + 1;
		int		day             = birthDayPicker.getDayOfMonth();

		
		// ニックネームは25文字以内の制限をする
		if ((nickname.length() > 25) || (nickname.length() == 0)) {
    		// An empty nickname is rejected here as well, and the dialog's OK only dismisses it,
    		// leaving the form as it was.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("入力エラー");
    		builder.setMessage("ニックネームを25文字以内で入力してください"); 
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
    			public void onClick(DialogInterface dialog, int whichButton) {
				 }  
      		}); 
      		AlertDialog alert = builder.create();   
      		alert.show(); 
      		return;
		}

		// 自己紹介文はUTF-8で200バイト以内の制限をする
        if (introductionBytes != null && introductionBytes.length > 200) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("入力エラー");
    		// The limit is on bytes: 66 kana at 3 bytes each make 198 bytes and pass, while 67
    		// make 201 and are rejected; 200 ASCII characters pass.
    		builder.setMessage("自己紹介を100文字以内で入力してください"); 
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
    			public void onClick(DialogInterface dialog, int whichButton) {
				 }  
      		}); 
      		AlertDialog alert = builder.create();   
      		alert.show(); 
      		return;
        }
		
		// Controls are disabled and the progress dialog is shown before the request; the type 2
		// result handler reverses both steps.
		setControlsEnabled(false);
		pd.show();
		// The argument order here is sex, blood, country, which differs from the order of
		// fillForm's parameters.
		profileUpdater.updateProfile(nickname	    
						, sex             
						, blood           
						, country         
						, year            
						, month           
						, day             
						, introduction    
						, birthdateView             
			            , AuthUtil.getAuthToken(getApplicationContext())
				);
	}
	private void hideKeyboard(View view)
	{
		// The keyboard is hidden only while the nickname field has focus; focus in the
		// introduction field is left alone.
		if (nicknameField.isFocused()) {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		hideKeyboard(view);
		// Returning false lets the touched view go on to handle the event normally.
		if (view == sendButton)
			return true;
		else 
			return false;
	}
	
	
	final void fillForm(String nickname, int sex, int country, int blood, int birthyear, int birthmonth, int birthday, String introduction, int birthdayflg) {
		// Setting the text fires the nickname TextWatcher, which enables sending when the nickname
		// is non-empty.
		nicknameField.setText(nickname);
		sexSpinner.setSelection(sex);
		// Country ids start at 1 but spinner positions start at 0, so id 1 selects position 0.
		countrySpinner.setSelection(country-1);
		bloodSpinner.setSelection(blood);
		// 送信時は1始まりの月を送っているため、DatePickerの0始まりに戻す
		birthDayPicker.updateDate(birthyear, birthmonth - 1, birthday);
		introductionField.setText(introduction);
		// Checking a button fires the group's listener, which sets birthdateView; a flag other
		// than 0 or 1 leaves both the group and birthdateView unchanged.
		if ( birthdayflg == 0 ) {
			birthDayGroup.check(R.id.birthday_private);
		} else if ( birthdayflg == 1 ) {
			birthDayGroup.check(R.id.birthday_published);
		}
	}
	
	private String[] loadCountryNames() {
		// The array has a fixed size of 233, and each TEXT event in the XML fills the next slot in
		// document order.
		String[] countryList = new String[233];
		XmlResourceParser parser = getResources().getXml(R.xml.country_list);
		try {
			int        type          = parser.getEventType();
			int        i             = 0;
			while (type != XmlPullParser.END_DOCUMENT) {
				switch(type) {
				case XmlPullParser.TEXT:
					countryList[i++] =  parser.getText();
					break;
				}
				type = parser.next();
			}
		} catch(IOException ioe) {
			Log.e("ProfileEditActivity","getCountryList:" + ExceptionUtil.stackTraceToString(ioe));
		} catch(XmlPullParserException  ppe) {
			Log.e("ProfileEditActivity","getCountryList:" + ExceptionUtil.stackTraceToString(ppe));
		} finally {
			// The parser is closed on every path, including after a logged parse or I/O error, and
			// whatever entries were read before the error are still returned.
			parser.close();
		}
		
		return countryList;
	}
}
