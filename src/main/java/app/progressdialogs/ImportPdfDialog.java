/*
 * Reuses the page-insertion progress dialog and swaps only the message, which is shown for PDF
 * import.
 */
package app.progressdialogs;

import com.aldabex.take.notes.R;

public class ImportPdfDialog extends InsertPagesDialog
{
    @Override
    public int getMessageId()
    {
        return R.string.progress_dialog_msg_importing_pdf;
    }
}
