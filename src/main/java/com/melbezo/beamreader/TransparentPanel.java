/*
 * Find bar drawn as a translucent rounded box. The find_panel layout is inflated in the
 * constructor and attached in onFinishInflate, where its back, next, text and case controls get
 * key and click listeners. dispatchDraw paints a dark fill and a light outline before the children
 * are drawn on top. Making the panel visible moves focus to the search box.
 */
package com.melbezo.beamreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout {
   /**
    * black is the fill at alpha 160 of 255; grey is actually a near-white 2-pixel outline at alpha
    * 220.
    */
   private Paint black, grey;
   public ImageButton backButton, nextButton;
   public EditText findEditText;
   public CheckBox caseCheckBox;
   public PDFView pdfView;
   private LinearLayout findPanel;

   public TransparentPanel(Context context) {
      super(context);
      findPanel = (LinearLayout)LinearLayout.inflate(context, R.layout.find_panel, null);
      initPaints();
   }

   public TransparentPanel(Context context, AttributeSet attrs) {
      super(context, attrs);
      findPanel = (LinearLayout)LinearLayout.inflate(context, R.layout.find_panel, null);
      initPaints();
   }

   protected void dispatchDraw(Canvas canvas) {
      // This padding keeps the children inside the border, whose top edge sits at y = 2.
      setPadding(1, 4, 1, 1);
      RectF rect = new RectF();
      rect.set(0f, 2, getMeasuredWidth(), getMeasuredHeight());
      // The fill is drawn first so the outline lies over it, and both are drawn under the
      // children.
      canvas.drawRoundRect(rect, 6f, 6f, black);
      canvas.drawRoundRect(rect, 6f, 6f, grey);

      super.dispatchDraw(canvas);
   }

   private void initPaints() {
      this.black = new Paint();
      this.black.setColor(Color.BLACK);
      this.black.setAlpha(160);
      this.black.setAntiAlias(true);
      this.grey = new Paint();
      this.grey.setARGB(220, 255, 255, 255);

      this.grey.setAntiAlias(true);
      this.grey.setStyle(Paint.Style.STROKE);
      this.grey.setStrokeWidth(2.0F);
   }

   protected void onFinishInflate()
   {
     // Must run before the lookups below, which find the controls inside this layout.
     addView(findPanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

	 backButton = (ImageButton)findViewById(R.id.BackButton);
	 nextButton = (ImageButton)findViewById(R.id.NextButton);
	 findEditText = (EditText)findViewById(R.id.FindEditText);
	 caseCheckBox = (CheckBox)findViewById(R.id.CaseCheckBox);

	 // One key listener type on all four controls, so key handling works from any focused control.
	 findEditText.setOnKeyListener(new PanelBackKeyListener(this));
   	 backButton.setOnKeyListener(new PanelBackKeyListener(this));
   	 nextButton.setOnKeyListener(new PanelBackKeyListener(this));
   	 caseCheckBox.setOnKeyListener(new PanelBackKeyListener(this));

	 // Next and back use different search listeners.
	 nextButton.setOnClickListener(new SearchClickListener(this));
	 backButton.setOnClickListener(new SearchWithOptionClickListener(this));

     super.onFinishInflate();
   }

	/**
	 * findEditText is set only in onFinishInflate, so showing the panel before inflation would
	 * fail; focus is requested before the base call.
	 */
	public void setVisibility(int visibility)
	{
		if (visibility == View.VISIBLE)
		{
			findEditText.requestFocus();
		}

		super.setVisibility(visibility);
	}
}
