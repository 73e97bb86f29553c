/*
 * Runnable posted to the main looper that sets the owner task's progress dialog text to the first
 * element of the message array.
 */
package app.pay.task;

final class ProgressUpdater implements Runnable {

    final PayTask owner;
    private final String[] message;

    ProgressUpdater(PayTask owner, String[] message) {
        this.owner = owner;
        this.message = message;
    }

    public final void run() {
        this.owner.progressDialog.setMessage(this.message[0]);
    }

}
