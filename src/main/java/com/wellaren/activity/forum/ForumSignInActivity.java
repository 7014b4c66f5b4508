/*
 * Signs in from the form. A tap starts a SignInTask with the typed name and password. Its
 * background step asks the forum account store to sign in and, on success, stores the credentials
 * for the module and loads its user. Back on the main thread, the result either finishes the
 * screen with RESULT_OK, which the caller turns into a reload, or toasts the server's message.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vito.minecraft.app.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ModuleData;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum of the module it is handed as ARG_MODULE_ID. On success it keeps the
 * credentials, loads the user and finishes with RESULT_OK; a refusal toasts the server's message.
 */
public class ForumSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The texts are read at tap time, on the main thread, because the background step
                // must not touch views. Each tap queues another task, and tasks run one after
                // another on the shared background thread.
                new SignInTask(text(R.id.user_name), text(R.id.password)).execute();
            }
        });
    }

    private String text(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    private final class SignInTask extends BackgroundTask {
        private final String userName;
        private final String password;

        private SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            ApplicationContext appContext = (ApplicationContext) getApplicationContext();
            long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
            try {
                ServiceResult<Void> result = appContext.forumAccountStore.signIn(userName, password);
                // Credentials are stored and the user loaded only on success. A refused sign-in
                // leaves the stored credentials and the module's user as they were.
                if (result.success) {
                    ModuleData module = appContext.forumAccountStore.getModule(moduleId);
                    appContext.credentialStore.setUserName(module, userName);
                    appContext.credentialStore.setPassword(module, password);
                    appContext.forumAccountStore.loadUser(moduleId);
                }
                return result;
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object param) {
            ServiceResult<?> result = (ServiceResult<?>) param;
            if (result != null && result.success) {
                setResult(RESULT_OK);
                finish();
            } else if (result != null && result.message != null) {
                Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
