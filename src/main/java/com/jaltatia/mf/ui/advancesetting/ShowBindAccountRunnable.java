package com.jaltatia.mf.ui.advancesetting;

/**
 * Shows the bind state on the account row. The operation becomes the row's tag, which jumpAction
 * reads: 1 bound (message[0] is the account), 2 not bound, 3 account shown only.
 */
class ShowBindAccountRunnable implements Runnable {
    final MFRouterSettingsActivity activity;
    final int operation;
    final String[] message;

    ShowBindAccountRunnable(MFRouterSettingsActivity activity, int operation, String... message) {
        this.activity = activity;
        this.operation = operation;
        this.message = message;
    }

    @Override
    public void run() {
        activity.accountItem.setTag(operation);
        // Posted with no message, as when not bound, the right text is cleared instead of indexing
        // the empty array.
        activity.accountItem.setRightText(message.length > 0 ? message[0] : null);
    }
}
