/*
 * Lets code on other threads drive a dialog through this Handler's thread: setDialog picks the
 * dialog, doMsg stores text and posts what 1 so handleMessage sets it on an AlertDialog, and a
 * message with what 0 dismisses it.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

class DlgHandler extends Handler
{
    String mensa;
    Dialog dialog = null;

    public void setDialog(Dialog dlg)
    {
        this.dialog = dlg;
    }

    public void setMsg(String msg)
    {
        // mensa is read only when the message is handled, so two quick doMsg calls both show the
        // later text.
        this.mensa = msg;
    }

    public void doMsg(String msg)
    {
        setMsg(msg);
        sendEmptyMessage(1);
    }

    // 0 closes the dialog, 1 updates its message
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                if (this.dialog != null)
                {
                    this.dialog.dismiss();
                }
                break;
            case 1:
                if (this.dialog instanceof AlertDialog)
                {
                    ((AlertDialog) this.dialog).setMessage(mensa);
                }
                break;
        }
    }
}
