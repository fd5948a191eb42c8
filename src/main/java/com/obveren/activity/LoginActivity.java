package com.obveren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.obveren.Image;
import com.obveren.R;
import com.obveren.Utils;

import me.jallarix.http.HttpRequest;

import org.json.JSONObject;

/**
 * Entry screen. It skips straight to MainActivity when a login is already stored. Otherwise it
 * checks the input locally and posts the credentials to the login API on a worker thread.
 */
public class LoginActivity extends SherlockActivity {
  /**
   * Held as a field so the anonymous listeners and runnables below can reach the activity as a
   * Context.
   */
  private final Context context = this;
  private final String packageName = "com.obveren";

  public static String username = null;
  public static String userID = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.login);
    this.getSupportActionBar().setTitle(R.string.loginTitle);

    // A stored login skips this screen entirely. Finishing it keeps Back from returning here.
    if (Utils.getLogin(context)) {
      /* They have logged in before */
      /* Redirect them to the MainActivity */
      Intent main = new Intent(context, MainActivity.class);
      this.startActivity(main);
      this.finish();
    } else {
      /* This is their first time logging in */
      /* Set the logo image*/
      final ImageView logo = (ImageView)findViewById(R.id.imageViewLogo);
      final Integer width = this.getWindowManager().getDefaultDisplay().getWidth();
      // The logo is scaled to 40% of the display width, e.g. a 1080-pixel-wide screen gives 432.
      new Image(context, packageName, logo, (int)Math.round(width * 0.40)).execute("logo");

      /* Get the EditText objects so can whenever we want the value */
      final EditText textUsername = (EditText)findViewById(R.id.editTextUsername);
      final EditText textPassword = (EditText)findViewById(R.id.editTextPassword);
      final TextView txtRegister = (TextView)findViewById(R.id.textViewRegister);
      txtRegister.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          final Intent register = new Intent(context, RegisterActivity.class);
          startActivity(register);
          // Login finishes itself here, and RegisterActivity's back handling starts a fresh
          // LoginActivity rather than returning to this one.
          finish();
        }
      });

      final TextView txtHelp = (TextView)findViewById(R.id.textViewHelp);
      txtHelp.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          final Intent helpLogin = new Intent(context, HelpLoginActivity.class);
          // Not finished, so Back from help returns to this screen.
          startActivity(helpLogin);
        }
      });

      final TextView txtForgot = (TextView)findViewById(R.id.textViewForgot);
      txtForgot.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://data.service.example/forgot.php")
          ));
        }
      });

      final Button btnLogin = (Button)findViewById(R.id.buttonLogin);
      btnLogin.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          /*
           Get the username and password from the EditText
           fields and then Base64 encode the password
          */
          String typedUsername = textUsername.getText().toString();
          // Base64.DEFAULT ends the output with a newline, so "abc" is sent as "YWJj\n". The empty
          // check below runs on this encoded value.
          final String password = Base64.encodeToString(textPassword.getText().toString().getBytes(), Base64.DEFAULT);

          if (typedUsername.length() > 20) {
            typedUsername = typedUsername.substring(0, 19);
          }
          final String username = typedUsername;

          /* Verify that username and password have been provided */
          /* Check if the username is alphanumeric */
          if (!username.equals("") && !password.equals("")) {
            // Checked locally before any request is made. The server reports the same case as
            // error code 3.
            if (Utils.isAlphaNumeric(username)) {
              /* Make the HTTP request on a background thread */
              new Thread() {
                // Runs off the UI thread because the POST blocks. Every dialog or toast from here
                // is posted back with runOnUiThread.
                public void run() {
                  try {
                    /* Get the login API endpoint */
                    HttpRequest hr = new HttpRequest("https://data.service.example/apiv4/login.php");
                    /* Prepare the parameters */
                    /* { "param name", "param value" } */
                    String[][] params = new String[][] {
                        { "username", username },
                        { "password", password }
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
                        /* It is human readable */
                        /* Create an AlertDialog.Builder */
                        final AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        /* Login has failed because the credentials entered are not records in ObverenAPIv4 */
                        if (jsonObject.getInt("errorCode") == 2) {
                          /* Inform the user that is needs to register */
                          runOnUiThread(new Runnable() {
                            // Code 2 means the credentials have no record. The positive button
                            // opens registration with the username and the encoded password as
                            // extras.
                            public void run() {
                              alert.setTitle(R.string.loginAlertError);
                              alert.setMessage(errorDescription);
                              alert.setPositiveButton(R.string.loginAlertRegister, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                  final Intent register = new Intent(context, RegisterActivity.class);
                                  register.putExtra("username", username);
                                  register.putExtra("password", password); /* Encoded */
                                  startActivity(register);
                                }
                              });
                              alert.setNegativeButton(R.string.loginAlertCancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                  /* Do nothing */
                                }
                              });
                              showOrToast(alert);
                            }
                          });
                        } else {
                          /* Not an issue with the credentials */
                          /* Give the user the messaged that was received from the API */
                          runOnUiThread(new Runnable() {
                            public void run() {
                              alert.setTitle(R.string.loginAlertError);
                              alert.setMessage(errorDescription);
                              alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                  /* Do nothing */
                                }
                              });
                              showOrToast(alert);
                            }
                          });
                        }
                      } else {
                        /* The error is not human readable, so the app uses its own messages for the int codes */
                        final int errorCode = jsonObject.getInt("errorCode");
                        /* Create a new AlertDailog.Builder */
                        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(R.string.loginAlertError);
                        // Codes without a human-readable description map to local strings: 1 is
                        // missing fields, 3 is a username that is not alphanumeric, and anything
                        // else is unexpected.
                        switch (errorCode) {
                          case 1:
                            alert.setMessage(R.string.loginErrorFieldsRequired);
                            alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int whichButton) {
                                /* Do nothing */
                              }
                            });
                            break;
                          case 3:
                            alert.setMessage(R.string.loginErrorUsernameAlphaNumeric);
                            alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int whichButton) {
                                /* Do nothing */
                              }
                            });
                            break;
                          default:
                            alert.setMessage(R.string.loginErrorUnexcepted);
                            alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int whichButton) {
                                /* Do nothing */
                              }
                            });
                            break;
                        }
                        runOnUiThread(new Runnable() {
                          public void run() {
                            showOrToast(alert);
                          }
                        });
                      }
                    } else {
                      /* No error occured */
                      /* Handle success */
                      Utils.loggedIn(context, jsonObject.getString("username"), jsonObject.getString("userID"));

                      // Toasts have to be created on the UI thread.
                      runOnUiThread(new Runnable() {
                        public void run() {
                          Toast.makeText(context, Utils.setUsername() ? R.string.generalUsernameSet : R.string.generalUsernameNotSet, Toast.LENGTH_LONG).show();
                        }
                      });

                      // A successful login leads to the VIP promotion, not to MainActivity.
                      // Finishing keeps Back from returning to the login form.
                      final Intent vipPromotion = new Intent(context, VipPromotionActivity.class);
                      startActivity(vipPromotion);
                      finish();
                    }
                  } catch (Exception e) {
                    /* Unexpected error has occurred */
                    /* Create a new AlertDialog.Builder */
                    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    // Any failure in the request, JSON parsing or a missing key lands here,
                    // including a response without the "error" field.
                    alert.setTitle(R.string.loginAlertError);
                    alert.setMessage(R.string.loginErrorUnexcepted);
                    alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        /* Do nothing */
                      }
                    });
                    runOnUiThread(new Runnable() {
                      public void run() {
                        showOrToast(alert);
                      }
                    });
                    e.printStackTrace();
                  }
                }
              }.start();
            } else {
              /* Username is not alphanumeric */
              /* Alert the user */
              AlertDialog.Builder alert = new AlertDialog.Builder(context);
              alert.setTitle(R.string.loginAlertError);
              alert.setMessage(R.string.loginErrorUsernameAlphaNumeric);
              alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  /* Do nothing */
                }
              });
              alert.show();
            }
          } else {
            /* Not all login fields have been provided */
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.loginAlertError);
            alert.setMessage(R.string.loginErrorFieldsRequired);
            alert.setPositiveButton(R.string.loginAlertOkay, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                /* Do nothing */
              }
            });
            alert.show();
          }
        }
      });
    }
  }

  /**
   * Shows a dialog built for an answer from the worker thread. If the activity's window is gone by
   * the time the answer arrives, show() throws BadTokenException, and a toast is shown instead.
   */
  private void showOrToast(AlertDialog.Builder alert) {
    try {
      alert.show();
    } catch (WindowManager.BadTokenException bte) {
      bte.printStackTrace();
      Toast.makeText(context, R.string.loginErrorUnexcepted, Toast.LENGTH_SHORT).show();
    }
  }
}
