/*
 * Tutorial overlay that inflates a card with a title, image, text, a close button and an action
 * button. The close button hides the card and records that the tutorial was shown; the action
 * button first closes it the same way, then opens the next activity. setMode fills in the texts
 * and image and picks the action's target, so it must be called before destroy clears the view
 * references.
 */
package apps.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.android.dita.R;
import apps.android.dita.activity.AuthActivity;
import apps.android.dita.activity.DecoListActivity;
import apps.android.dita.data.preference.TutorialStatus;

public class TutorialView extends LinearLayout {
    ImageButton ibClose;
    
    private TextView tutoTitle;
    private ImageView tutoImg;
    private TextView tutoContent;
    private Button tutoButton;

   int mMode;
    
    public TutorialView(Context context) {
        super(context);
        viewDidLoad();
 
    }
    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewDidLoad();
    }

    private void viewDidLoad() {
        
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.tutorial_rule, (ViewGroup)findViewById(R.id.tuto_root));

        //透過ボタンでタッチ動作をロック
        view.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {

                
            }
            
        });

        ibClose = (ImageButton)view.findViewById(R.id.tuto_close);
        ibClose.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the inflated card is hidden; this layout itself stays visible.
                view.setVisibility(View.GONE);

                if(mMode == MODE_REGISTRATION) {
                } else if(mMode == MODE_SHOP) {
                } else {
                    
                }
                // The shown mark is written through TutorialStatus built on this view's context,
                // whatever mode is active.
                TutorialStatus tutorialStatus = new TutorialStatus(getContext());
                TutorialStatus.markShown();
            }
            
        });
        tutoTitle = (TextView)view.findViewById(R.id.tuto_title);
        tutoImg = (ImageView)view.findViewById(R.id.tuto_image);
        tutoContent = (TextView)view.findViewById(R.id.tuto_txt);
        tutoButton = (Button)view.findViewById(R.id.tuto_button);
        tutoButton.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This default action opens DecoListActivity and stays in effect until setMode
                // replaces it; closing first marks the tutorial shown before the next screen
                // starts.
                ibClose.performClick();
                Intent intent = new Intent(getContext().getApplicationContext(), DecoListActivity.class);
                intent.putExtra("NEXT_ACTIVITY", 0);
                getContext().startActivity(intent);
            }
            
        });

        addView(view);
        
        
        
    }
    
    /**
     * After this, setMode and the button handlers dereference null fields and throw
     * NullPointerException.
     */
    public void destroy(){
        tutoTitle = null;
        tutoImg = null;
        tutoContent = null;
        tutoButton = null;
        ibClose = null;
    }
    
    public static final int MODE_REGISTRATION = 0;
    public static final int MODE_SHOP = 1;
    public void setMode(int mode) {
        mMode = mode;

        // The previous action listener is removed before the mode-specific one is set.
        tutoButton.setOnClickListener(null);
        // Mode 0 shows the registration texts and opens AuthActivity; mode 1 shows the decoration
        // texts and opens DecoListActivity.
        if(mMode == MODE_REGISTRATION) {
            tutoTitle.setText(getContext().getString(R.string.tuto_register_title));
            tutoImg.setImageResource(R.drawable.tutorial_image1);
            tutoContent.setText(getContext().getString(R.string.tuto_register_context));
            tutoButton.setText(R.string.tuto_register_button);
            tutoButton.setOnClickListener( new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ibClose.performClick();
                    Intent intent = new Intent(getContext().getApplicationContext(), AuthActivity.class);
                    // Every target receives NEXT_ACTIVITY set to 0.
                    intent.putExtra("NEXT_ACTIVITY", 0);
                    getContext().startActivity(intent);
                }});

        } else if(mMode == MODE_SHOP) {

            tutoTitle.setText(getContext().getString(R.string.tuto_dec_title));
            tutoImg.setImageResource(R.drawable.tutorial_img2);
            tutoContent.setText(getContext().getString(R.string.tuto_dec_context));
            tutoButton.setText(R.string.tuto_dec_button);
            tutoButton.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibClose.performClick();
                    Intent intent = new Intent(getContext().getApplicationContext(), DecoListActivity.class);
                    intent.putExtra("NEXT_ACTIVITY", 0);
                    getContext().startActivity(intent);
                }

            });

        } else {
            // Any mode other than 0 or 1 gets the same content and target as registration.
            tutoTitle.setText(getContext().getString(R.string.tuto_register_title));
            tutoImg.setImageResource(R.drawable.tutorial_image1);
            tutoContent.setText(getContext().getString(R.string.tuto_register_context));
            tutoButton.setText(R.string.tuto_register_button);
            tutoButton.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibClose.performClick();
                    Intent intent = new Intent(getContext().getApplicationContext(), AuthActivity.class);
                    intent.putExtra("NEXT_ACTIVITY", 0);
                    getContext().startActivity(intent);
                }});
            
        }

    }
}
