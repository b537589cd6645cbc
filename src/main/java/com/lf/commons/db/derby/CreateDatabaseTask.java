/*
 * Runs embedded Derby database creation inside a progress dialog. createTask builds the task,
 * passes it to a TaskDialog as the work to run, attaches the given DerbyEngineManager and returns
 * the dialog. run refuses to go on when a connection already succeeds, then calls the manager's
 * start and reports the outcome to the dialog as a numeric status with a localized message. Only
 * createTask sets the dialog and handler fields, so a task made with the constructor alone reports
 * nothing and fails validation.
 */
package com.lf.commons.db.derby;

import com.lf.commons.core.Log;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;
import com.lf.commons.gui.IconLoader;
import com.lf.commons.util.HandleFactory;
import com.lf.commons.util.TextUtil;

import java.net.URL;

import javax.swing.Icon;

/**
 * Instanziiert eine Datenbankverbindung, was i.A. dazu führt, daß die
 * Datenbank angelegt wird.
 */
public class CreateDatabaseTask implements Runnable {

    /**
     * Fallback icon used by createTask when the caller passes a null icon.
     */
    public static final URL ICON_URL = CreateDatabaseTask.class.getResource("/com/lf/commons/resource/data_new_16.png");

    private TaskDialog progress = null;
    private DerbyEngineManager handler = null;

    /**
     * Declares the default English texts for the keys that run, validateHandler and createTask
     * look up through Log.getText.
     */
    @ConstructorTags(tags = {
            @Tag(key = "CREATE_DATABASE", text = "Creating Embedded Database"),
            @Tag(key = "CREATE_PLEASE_WAIT", text = "Please wait while the database is being created..."),
            @Tag(key = "CREATE_SUCCESS", text = "Database successfully created"),
            @Tag(key = "CREATE_FAILED", text = "Error: The database could not be created!"),
            @Tag(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
            @Tag(key = "CANCELLED", text = "Creation was cancelled"),
            @Tag(key = "INVALID_HANDLER", text = "Handler is invalid"),

    })
    public CreateDatabaseTask() {

        // At design time in a GUI builder, string registration is skipped.
        if (java.beans.Beans.isDesignTime()) return;

        Log.registerStrings(this, CreateDatabaseTask.class);
    }

    /**
     * Führt die Operation aus
     */
    @Override
    public void run() {

        // Returns early, with the invalid-handler status already reported.
        if (!validateHandler()) return;

        try {

            reportStatus(1, Log.getText(CreateDatabaseTask.class, "CREATE_PLEASE_WAIT"));

            // start judges success by its own connection self-test, so failure arrives as false
            // rather than as an exception.
            if (handler.start()) {

                reportStatus(2, Log.getText(CreateDatabaseTask.class, "CREATE_SUCCESS"));
            }

            else {

                reportStatus(5, Log.getText(CreateDatabaseTask.class, "CREATE_FAILED"));
            }
        }
        catch (Exception ex) {

            // The exact class name is compared, so only InterruptedException itself counts as
            // cancellation; subclasses and all other exceptions are reported as unexpected and
            // logged.
            if (ex.getClass().getName().equals("java.lang.InterruptedException")) {

                reportStatus(6, Log.getText(CreateDatabaseTask.class, "CANCELLED"));
            }

            else {

                reportStatus(5, Log.getText(CreateDatabaseTask.class, "UNEXPECTED_ERROR"));
                Log.logException(ex);
            }
        }
    }

    /**
     * Statusmeldung mit Zeilenende
     */
    private void reportStatus(int status, String msg) {

        // Each status ends with TextUtil.LINE_END so successive entries stay on separate lines;
        // without a dialog the report is dropped.
        if (progress != null) progress.setStatus(status, msg + TextUtil.LINE_END);
    }

    /**
     * Nur Textmeldung mit Zeilenende
     */
    private void reportMessage(String msg) {

        if (progress != null) progress.addText(msg + TextUtil.LINE_END);
    }

    /**
     * Nur Textmeldung ohne Zeilenende
     */
    private void reportText(String text) {

        if (progress != null) progress.addText(text);
    }

    /**
     * Der Handler gilt als ungültig, wenn bereits eine Verbindung aufgebaut werden kann.
     */
    private boolean validateHandler() {

        try {

            // A successful connection is turned into an exception so that it and any failure while
            // testing, such as a null handler, share one invalid-handler path.
            if (handler.testConnection()) throw new IllegalArgumentException();

            return true;

        }

        catch (Exception ex) {

            reportStatus(4, Log.getText(CreateDatabaseTask.class, "INVALID_HANDLER"));

            return false;
        }
    }

    public static TaskDialog createTask(Icon icon, String title, DerbyEngineManager handler, boolean modal) {

        final int handle = HandleFactory.nextHandle();

        final String infotext = Log.getText(CreateDatabaseTask.class, "CREATE_DATABASE");
        final String statustext = "[commons] Apache Derby Creator";

        final boolean modified = false;
        final boolean pane = true;
        final int options = -1;
        final boolean process = true;
        final boolean start = true;
        final boolean autoprogress = false;
        final boolean canstop = false;
        final boolean caninfo = false;

        if (icon == null) icon = IconLoader.load(ICON_URL.toString());

        CreateDatabaseTask task = new CreateDatabaseTask();

        // The handler is assigned only after the dialog is built, so run has to begin after
        // createTask finishes for validateHandler to see it.
        task.progress = new TaskDialog(task, infotext, infotext, statustext, handle, modified, pane, options, process, icon, start, autoprogress, canstop, caninfo, title, modal);

        task.handler = handler;

        // Log-Viewer registrieren
        final String prefix = "Commons_CreateJavaDBTask";

        Log.registerLogViewer(prefix, task.progress);

        return task.progress;
    }
}
