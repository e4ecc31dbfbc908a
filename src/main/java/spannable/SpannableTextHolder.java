package spannable;

import android.text.SpannableString;

import androidx.annotation.NonNull;

/**
 * A view or preference whose title and summary can be given as spannable text (links among them).
 */
public interface SpannableTextHolder {

    void setSpannableTitle(@NonNull SpannableString spannableString);

    void setSpannableSummary(@NonNull SpannableString spannableString);
}
