/*
 * Side page chooser: a slider in a 50-pixel strip on the right edge turns a touch's height into a
 * page number, shows it in an edit box and reports each pick to a ZoomListener. The layout is
 * inflated in the constructor, but it is attached and its children looked up only in
 * onFinishInflate, so the view must come from XML before any show, hide or touch call.
 * onSizeChanged sets the strip bounds and the pixels-per-page scale that updateSlider and
 * showChooser use. attach supplies the listener and the page range.
 */
package com.melbezo.beamreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChangePageView extends LinearLayout
{
    /**
     * Loads the show and hide animations; setContext replaces it.
     */
    Context context;
    /**
     * One-based page the thumb sits on when the chooser opens or the view is resized.
     */
    int currentPage=1;
	int sliderHeight = 20;
	float viewWidth = 0, viewHeight = 0;
	/**
	 * Total pages, set through attach or setPageRange; it must be nonzero before the first size
	 * change, because onSizeChanged divides by it.
	 */
	int pageCount = 0;
	/**
	 * Ten times the slider-track pixels per page; see onSizeChanged.
	 */
	float pixelsPerPage=0;
	/**
	 * Page picked by the last slider touch; it is reset to currentPage each time the chooser
	 * opens.
	 */
	int selectedPage=0;

	private float touchX, touchY;

    private ImageView sliderImageButton, sliderLineImage;
    public ImageButton chooserButton;
    LinearLayout chooserButtonLayout;
    RelativeLayout chooserLayout;
    /**
     * Touch strip set in onSizeChanged; it is null before the first size change.
     */
    RectF bounds;
    
    RelativeLayout pageTextLayout;
    TextView pageTextView;
    EditText pageEditText;
    Button okPageButton, cancelPageButton;
    private FrameLayout inflatedView;

    ZoomListener	listener;
    
    public ChangePageView(Context context) {
    	super(context);
	    this.context = context;
        // Inflated without a parent and added only in onFinishInflate, so its children cannot be
        // found before then.
        inflatedView = (FrameLayout) FrameLayout.inflate(context, R.layout.change_page, null);
		    
	}
	
	public ChangePageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        this.context = context;
	    inflatedView = (FrameLayout) FrameLayout.inflate(context, R.layout.change_page, null);
	}

    /**
     * Maps a touch height y to a page and reports it. Inside (10, bottom − 60) the page is 10·(y −
     * 10)/pixelsPerPage + 1, so with pixelsPerPage 100, y = 260 gives 26. Above bottom − 60 it
     * picks the last page, below 10 the first. At exactly 10 or bottom − 60 no branch runs and the
     * previous selection stays.
     */
    private void updateSlider(float y)
    {
        if (y < bounds.bottom - 60 && y > 10)
        {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Puts the thumb at the raw touch height for now; the block at the end snaps it to the
            // page centre.
            rlp.setMargins(4, (int) y, 0, 0);
            sliderImageButton.setLayoutParams(rlp);

            selectedPage = (int)(10*(y - 10)/pixelsPerPage) + 1;
            pageTextView.setText("Page (1 to " + pageCount + ")");
            pageEditText.setText(String.valueOf(selectedPage));
            pageEditText.selectAll();

            listener.onPageSelected(selectedPage);
        }
        if (y > bounds.bottom - 60)
        {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.setMargins(4, (int) (bounds.bottom - 60), 0, 0);
            sliderImageButton.setLayoutParams(rlp);

            selectedPage = pageCount;
            pageTextView.setText("Page (1 to " + pageCount + ")");
            pageEditText.setText(String.valueOf(selectedPage));
            pageEditText.selectAll();

            listener.onPageSelected(pageCount);
        }
        if (y < 10)
        {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.setMargins(4, 10, 0, 0);
            sliderImageButton.setLayoutParams(rlp);

            selectedPage = 1;
            pageTextView.setText("Page (1 to " + pageCount + ")");
            pageEditText.setText(String.valueOf(selectedPage));
            pageEditText.selectAll();

            listener.onPageSelected(1);
        }

        // Snaps the thumb to the centre of the selected page's slot with (pixelsPerPage·page −
        // pixelsPerPage/2)/10 + 10. For page 26 and pixelsPerPage 100 that is 2550/10 + 10 = 265.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(4, (int) (pixelsPerPage * selectedPage - pixelsPerPage/2)/10 + 10, 0, 0);
        sliderImageButton.setLayoutParams(rlp);
    }

    /**
     * Acts only while the chooser shows: it animates the chooser out and hides the page text panel
     * too, leaving the button strip as it is.
     */
    public void hideChooser()
	{
		if (chooserLayout.getVisibility() == View.VISIBLE )
		{
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_show_left);

			chooserLayout.startAnimation(animation);
			chooserLayout.setVisibility(View.GONE);
			pageTextLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Stores the range without moving the thumb; it takes effect at the next showChooser or
     * resize.
     */
    public void setPageRange(int page, int count) {
    	  currentPage = page;
    	  pageCount = count;
    }
    
	public void setContext(Context ctx)
	{
	  context = ctx;
	  // chooserLayout stays null until onFinishInflate, so a view not inflated from XML skips the
	  // hide.
	  if (chooserLayout != null) hideChooser();
	}

	/**
	 * Sets the listener for every slider pick and resets the range; it must run before the first
	 * slider touch, because updateSlider calls the listener directly.
	 */
	public void attach(ZoomListener list, int page, int count)
	{
	  listener = list;
	  currentPage = page;
	  pageCount = count;
	  if (chooserLayout != null) hideChooser();
	}

    /**
     * Opens only from the hidden state. It hides the button strip, puts the thumb on currentPage,
     * copies that page into selectedPage and the edit box, then focuses and selects the box so
     * typing replaces the number. The listener is not called here.
     */
    public void showChooser()
    {
        if (chooserLayout.getVisibility() == View.GONE)
        {
            chooserButtonLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.setMargins(4, (int) (pixelsPerPage * currentPage - pixelsPerPage/2)/10 + 10, 0, 0);
            sliderImageButton.setLayoutParams(rlp);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_show_right);

            chooserLayout.startAnimation(animation);
            chooserLayout.setVisibility(View.VISIBLE);

            selectedPage = currentPage;

            pageTextLayout.setVisibility(View.VISIBLE);
            pageTextView.setText("Page (1 to " + pageCount + ")");
            pageEditText.setText(String.valueOf(selectedPage));
            pageEditText.requestFocus();
            pageEditText.selectAll();
        }
    }

    public void hideChooserButtons()
    {
        if (chooserButtonLayout.getVisibility() == View.VISIBLE)
        {
            chooserButtonLayout.setVisibility(View.GONE);
        }
    }

    public void showChooserButtons()
    {
        // Fades in only from the hidden state, so repeated calls don't restart the animation.
        if (chooserButtonLayout.getVisibility() == View.GONE)
        {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            chooserButtonLayout.startAnimation(animation);
            chooserButtonLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
       super.dispatchDraw(canvas);
    }

    @Override
    protected void onFinishInflate()
    {
        // Lookups run after the inflated layout becomes a child; on any exception the trace is
        // printed and the remaining fields stay null.
        try
        {
            addView(inflatedView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            chooserLayout = (RelativeLayout)findViewById(R.id.ChooserLayout);
            chooserButtonLayout = (LinearLayout)findViewById(R.id.ChooserButtonLayout);
            chooserButton = (ImageButton)findViewById(R.id.ChooserButton);

            sliderImageButton = (ImageView)findViewById(R.id.SliderImageButton);
            sliderLineImage = (ImageView)findViewById(R.id.SliderLineImage);

            pageTextLayout = (RelativeLayout)findViewById(R.id.PageTextLayout);
            pageTextView = (TextView)findViewById(R.id.PageTextView);

            pageEditText = (EditText)findViewById(R.id.PageEditText);
            pageEditText.setOnKeyListener(new PageNumberKeyListener(this));

            okPageButton = (Button)findViewById(R.id.OkPageButton);
            okPageButton.setOnClickListener(new GoToPageClickListener(this));

            cancelPageButton = (Button)findViewById(R.id.CancelPageButton);
            cancelPageButton.setOnClickListener(new HidePanelClickListener(this));

            // Both panels start hidden; showChooser opens them.
            pageTextLayout.setVisibility(GONE);
            chooserLayout.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        viewWidth = w;
        viewHeight = h;

        // The strip covers the right 50 pixels, top to bottom.
        bounds = new RectF(w - 50, 0, w, h);

        // Scaled by 10 to keep precision, with 70 pixels of height left out of the track. For h =
        // 770 and 70 pages: (7700 − 700)/70 = 100, that is 10 pixels per page.
        pixelsPerPage = (bounds.bottom*10 - 70*10)/pageCount;

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
			   RelativeLayout.LayoutParams.WRAP_CONTENT,
			   RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Puts the thumb on currentPage using the same centre formula as updateSlider.
        rlp.setMargins(4, (int)(pixelsPerPage * currentPage - pixelsPerPage/2)/10 + 10, 0, 0);
        sliderImageButton.setLayoutParams(rlp);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While the chooser is hidden, every touch is declined so that views beneath it receive
        // it.
        if (chooserLayout.getVisibility() == View.GONE)
           return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchX = event.getX();
            touchY = event.getY();

            // A press outside the strip is declined; a press inside shows the page panel and jumps
            // the slider to the touch.
            if (!bounds.contains(event.getX(), event.getY()))
               return false;

            pageTextLayout.setVisibility(View.VISIBLE);
            updateSlider(event.getY());
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // The release is not consumed; the page picked last stays selected.
            return false;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Moves outside the strip are dropped rather than clamped, so the thumb keeps its last
            // position.
            if (!bounds.contains(event.getX(), event.getY()))
               return false;

            updateSlider(event.getY());

            return true;
        }

        return false;
    }
}
