package widgets;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A preference row that shows a text with clickable spans, e.g. a link to the profile editor; the
 * spans get clicks through the link movement method.
 */
public class LinkPreference extends Preference {
    private CharSequence text;

    public LinkPreference(Context context) {
        super(context);
    }

    public LinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(CharSequence text) {
        this.text = text;
        notifyChanged();
    }

    public void setLinkText(CharSequence text) {
        setText(text);
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(text);
            title.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
