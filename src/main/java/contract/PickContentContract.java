package contract;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Lets the user pick one piece of content of the given MIME type; the result is its Uri, or null
 * when nothing was picked.
 */
public class PickContentContract extends ActivityResultContracts.GetContent {
}
