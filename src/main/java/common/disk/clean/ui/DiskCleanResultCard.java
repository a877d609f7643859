/*
 * Inflates a clean-up result card and fills its title, description, icon and button text from XML
 * attributes, keeping the layout's defaults where a value is missing or empty. setReleasedSize
 * later turns the card into a finished state: the freed size shows in white on the released-space
 * colour and the button row is hidden. setSecondaryTitle, setDesc and setButtonClickListener each
 * update a single part.
 */
package common.disk.clean.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ameliorate.fm.R;

/**
 * 清理垃圾迅速结果卡
 */
public class DiskCleanResultCard extends FrameLayout {
    private View contentView;
    private TextView primaryTitleView;
    private TextView secondaryTitleView;
    private ImageView iconView;
    private TextView descView;
    private View buttonLayout;
    private Button actionButton;

    /**
     * Filled only from the attributes and not read again after construction.
     */
    private String titleText;
    /**
     * Read once so setReleasedSize does not look the colour up on each call.
     */
    private int backgroundColor;

    public DiskCleanResultCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.card_disk_clean_result, this);

        contentView = findViewById(R.id.card_content);
        primaryTitleView = (TextView) findViewById(R.id.primaryTitle);
        secondaryTitleView = (TextView) findViewById(R.id.secondaryTitle);
        iconView = (ImageView) findViewById(R.id.vIcon);
        descView = (TextView) findViewById(R.id.tvItemContent);
        buttonLayout = findViewById(R.id.vButtonLayout);
        actionButton = (Button) findViewById(R.id.btn);

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DiskCleanResultCard);
            if (arr != null) {
                // Index 0 is read as the title, 1 as the icon, 2 as the description and 3 as the
                // button text.
                titleText = arr.getString(0);

                String descText = arr.getString(2);
                Drawable icon = arr.getDrawable(1);
                String buttonText = arr.getString(3);

                // A null or empty attribute keeps the text the layout already has.
                if (!TextUtils.isEmpty(titleText)) {
                    primaryTitleView.setText(titleText);
                }

                if (!TextUtils.isEmpty(descText)) {
                    descView.setText(descText);
                }

                if (icon != null) {
                    iconView.setImageDrawable(icon);
                }

                if (!TextUtils.isEmpty(buttonText)) {
                    actionButton.setText(buttonText);
                }
                // Recycled only after every value has been read, since the array cannot be used
                // afterwards.
                arr.recycle();
            }
        }

        backgroundColor = getResources().getColor(R.color.disk_clean_released_space_card_bg);
    }

    public void setReleasedSize(long releasedSize) {
        // A negative size leaves the card unchanged; 0 still switches it to the finished state.
        if (releasedSize >= 0) {
            // formatFileSize turns the byte count into a short text with a unit, which fills the
            // string resource's placeholder.
            descView.setText(getResources().getString(R.string.disk_clean_released_space, Formatter.formatFileSize(getContext(), releasedSize)));
            descView.setTextColor(Color.WHITE);
            // The secondary title is emptied rather than hidden.
            secondaryTitleView.setText("");
            primaryTitleView.setTextColor(Color.WHITE);
            contentView.setBackgroundColor(backgroundColor);
            iconView.setImageResource(R.drawable.icon_finish);
            // The whole button row is hidden, so the action button can no longer be tapped.
            buttonLayout.setVisibility(GONE);
        }
    }

    public void setSecondaryTitle(String secondaryTitle) {
        // null is ignored, but an empty string clears the text.
        if (secondaryTitle != null) {
            secondaryTitleView.setText(secondaryTitle);
        }
    }

    public void setDesc(String desc) {
        if (desc != null) {
            descView.setText(desc);
        }
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        // The listener goes on the button only, not on the whole card.
        actionButton.setOnClickListener(listener);
    }
}
