/*
 * Registration screen: the user enters a username, a password twice and an email, which are
 * checked locally and then posted to the register endpoint from a worker thread. LoginActivity can
 * open it with username and password extras to prefill the form. A JSON reply with error set to
 * false saves the login through Utils.loggedIn and moves on to MainActivity. Any error reply, or
 * any exception, becomes a dialog that showOrToast displays back on the UI thread. Cancel and the
 * back key both return to LoginActivity.
 */
package com.obveren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.obveren.R;
import com.obveren.Utils;

import me.jallarix.http.HttpRequest;

import org.json.JSONObject;

public class RegisterActivity extends SherlockActivity {
  /**
   * The activity itself, captured so the listeners and the worker thread can build dialogs, toasts
   * and intents with it.
   */
  private final Context context = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.register);
    this.getSupportActionBar().setTitle(R.string.registerTitle);

    final EditText textUsername = (EditText)findViewById(R.id.editTextUsername);
    final EditText textPassword = (EditText)findViewById(R.id.editTextPassword);
    final EditText textPasswordConfirm = (EditText)findViewById(R.id.editTextPasswordConfirm);
    final EditText textEmail = (EditText)findViewById(R.id.editTextEmail);

    /* Check if any extras have been set */
    final String username = this.getIntent().getStringExtra("username");
    final String password = this.getIntent().getStringExtra("password");

    // Prefill happens only when both extras are present. LoginActivity sends them after a failed
    // login with errorCode 2, and its password extra is already Base64 encoded.
    if (username != null && password != null) {
      /* Set the value into the element */
      textUsername.setText(username);
      textPassword.setText(password);
    }

    final Button btnCancel = (Button)findViewById(R.id.buttonCancel);
    // Cancel reuses onBackPressed, so both exits go back to LoginActivity the same way.
    btnCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPressed();
      }
    });

    /* Register button listener */
    final Button btnRegister = (Button)findViewById(R.id.buttonRegister);
    btnRegister.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        /* Check if all the all the parameters given is OK */
        final String username = textUsername.getText().toString();
        // A one-element array, because a captured local must be final; the worker thread can still
        // replace its element with the encoded password.
        final String[] password = {textPassword.getText().toString()};
        final String passwordConfirm = textPasswordConfirm.getText().toString();
        final String email = textEmail.getText().toString();

        // One builder serves every branch of this click. The local checks fill and show it at
        // once, while the worker thread fills it later and hands it to the UI thread.
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.registerAlertError);

        /* Verify that username and password have been provided */
        if (!username.equals("") && !password[0].equals("")) {
          /* Check that the username is alphanumeric */
          if (Utils.isAlphaNumeric(username)) {
            /* Check if the two passwords match */
            if (password[0].equals(passwordConfirm)) {
              /* Check if the email is valid */
              if (Utils.isValidEmail(email)) {
                /* Make the HTTP request on a background thread */
                new Thread() {
                  // Runs off the UI thread because the POST blocks until the server answers. Every
                  // result is handed back through runOnUiThread, except the final startActivity
                  // and finish calls.
                  public void run() {
                    try {
                      /* Get the register API endpoint */
                      final HttpRequest hr = new HttpRequest("https://data.service.example/apiv4/register.php");
                      /* Base64 encode the password */
                      password[0] = Base64.encodeToString(textPassword.getText().toString().getBytes(), Base64.DEFAULT);
                      /* Prepare the parameters */
                      /* { "param name", "param value" } */
                      final String[][] params = new String[][] {
                          { "username", username },
                          { "password", password[0] },
                          { "email", email }
                      };

                      /* Execute the POST request */
                      final String response = hr.POST(params).getResponse();
                      /* Create a JSON object*/
                      final JSONObject jsonObject = new JSONObject(response);

                      /* Check if an error occurred or not */
                      if (jsonObject.getBoolean("error")) {
                        /* An error occurred */
                        /* Get the error messaged */
                        final String errorDescription = jsonObject.getString("errorDescription");
                        /* Check if it is human readable */
                        if (jsonObject.getBoolean("isHumanReadable")) {
                          /* Show the message received from the API */
                          alert.setMessage(errorDescription);
                          alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                              /* Do nothing */
                            }
                          });
                        } else {
                          /* The error is not human readable, so the app uses its own messages for the int codes */
                          final int errorCode = jsonObject.getInt("errorCode");
                          // When the reply is not human readable, only codes 5, 6 and 7 get their
                          // own local messages; any other code, for example 2, falls to the
                          // generic unexpected-error text.
                          switch (errorCode) {
                            case 5:
                              alert.setMessage(R.string.registerErrorFieldsRequired);
                              alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                  /* Do nothing */
                                }
                              });
                              break;
                            case 6:
                              alert.setMessage(R.string.registerErrorUsernameAlphaNumeric);
                              alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                  /* Do nothing */
                                }
                              });
                              break;
                            case 7:
                              alert.setMessage(R.string.registerErrorEmailInvalid);
                              alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                  /* Do nothing */
                                }
                              });
                              break;
                            default:
                              alert.setMessage(R.string.registerErrorUnexcepted);
                              alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                  /* Do nothing */
                                }
                              });
                              break;
                          }
                        }
                        // Both error branches only fill in the shared builder, so a single
                        // hand-off to the UI thread shows whichever message was set.
                        runOnUiThread(new Runnable() {
                          public void run() {
                            showOrToast(alert);
                          }
                        });
                      } else {
                        /* No error occured */
                        /* Handle success */
                        Utils.loggedIn(context, jsonObject.getString("username"), jsonObject.getString("userID"));

                        // The toast must be posted to the UI thread; its text depends on whether
                        // Utils.setUsername returns true.
                        runOnUiThread(new Runnable() {
                          public void run() {
                            Toast.makeText(context, Utils.setUsername() ? R.string.generalUsernameSet : R.string.generalUsernameNotSet, Toast.LENGTH_LONG).show();
                          }
                        });

                        // finish() removes the form from the back stack, so pressing back from
                        // MainActivity does not return to registration.
                        final Intent main = new Intent(context, MainActivity.class);
                        startActivity(main);
                        finish();
                      }
                    } catch (Exception e) {
                      // Catches network failures and malformed replies alike; a missing key such
                      // as error or username makes JSONObject throw, which lands here with the
                      // generic message.
                      e.printStackTrace();
                      /* Unexpected error has occurred */
                      alert.setMessage(R.string.registerErrorUnexcepted);
                      alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                          /* Do nothing */
                        }
                      });
                      runOnUiThread(new Runnable() {
                        public void run() {
                          showOrToast(alert);
                        }
                      });
                    }
                  }
                }.start();
              } else {
                /* Email invalid */
                alert.setMessage(R.string.registerErrorEmailInvalid);
                alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    /* Do nothing */
                  }
                });
                // The click handler already runs on the UI thread, so the local validation dialogs
                // call show() directly instead of going through showOrToast.
                alert.show();
              }
            } else {
              /* Passwords to not match */
              /* Let user know */
              alert.setMessage(R.string.registerErrorPasswordMismatch);
              alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  /* Do nothing */
                }
              });
              alert.show();
            }
          } else {
            /* Username is not alphanumeric */
            /* Alert the user */
            alert.setMessage(R.string.registerErrorUsernameAlphaNumeric);
            alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                /* Do nothing */
              }
            });
            alert.show();
          }
        } else {
          /* Not all register fields have been provided */
          alert.setMessage(R.string.registerErrorFieldsRequired);
          alert.setPositiveButton(R.string.registerAlertOkay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              /* Do nothing */
            }
          });
          alert.show();
        }
      }
    });
  }

  /**
   * Replaces the default back behaviour: it always starts a fresh LoginActivity and closes this
   * screen, whatever activity opened it.
   */
  @Override
  public void onBackPressed() {
    final Intent login = new Intent(getApplicationContext(), LoginActivity.class);
    startActivity(login);
    finish();
  }

  /**
   * Shows a dialog built on the worker thread, or a toast when the window is gone and show() throws
   * BadTokenException.
   */
  private void showOrToast(AlertDialog.Builder alert) {
    // A reply can arrive after the activity's window has gone; show() then throws
    // BadTokenException, and the user gets a short toast with the generic error instead.
    try {
      alert.show();
    } catch (WindowManager.BadTokenException bte) {
      bte.printStackTrace();
      Toast.makeText(context, R.string.registerErrorUnexcepted, Toast.LENGTH_SHORT).show();
    }
  }
}
