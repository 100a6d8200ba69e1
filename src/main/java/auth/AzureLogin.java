/*
 * Wraps the MSAL multiple-account public client for interactive sign-in, silent revalidation and
 * sign-out. Each entry point builds a new client from the configResId configuration resource and
 * requests only the openid scope. Interactive login is started on a background thread, and its
 * callbacks post messages to the current form state. On success, the callbacks pass the id token
 * and account id to the app controller. The silent check reloads the account saved as azureid and
 * logs the user out when no id token can be obtained.
 */
package auth;

import app.account.AppController;

import app.form.FormListener;
import app.form.MessageType;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.rennevan.BaseApplication;

import java.util.Arrays;
import java.util.List;

import rennevan.download.HttpDownloader;

import app.resources.ResourceHelper;

public abstract class AzureLogin {
    /**
     * Public and mutable; it is read each time a client is built, so a new value affects only
     * clients created afterwards.
     */
    public static int configResId = ResourceHelper.authConfig;

    private static final String[] scopes = { "openid" };

    static IAccount refreshAccount(IMultipleAccountPublicClientApplication authenticationClient, IAccount account ){
        return acquireSilent(authenticationClient, account);
    }

    static void acquireInteractive(IMultipleAccountPublicClientApplication authenticationClient, String email){
        promptInteractive(authenticationClient, email);
    }

    /**
     * Uses the blocking acquireTokenSilent against the common authority and returns the account
     * from the result. Any exception, including a null account, gives null.
     */
    private static IAccount acquireSilent(IMultipleAccountPublicClientApplication auth, IAccount account){
        try {
            AcquireTokenSilentParameters acsp = new AcquireTokenSilentParameters.Builder()
                    .withScopes(Arrays.asList(scopes))
                    .forAccount(account)
                    .fromAuthority("https://login.microsoftonline.com/common")
                    .build();

            IAuthenticationResult result = auth.acquireTokenSilent(acsp);
            return result.getAccount();

        } catch (Exception t){
            t.getMessage();
            return null;
        }

    }

    /**
     * Prompt.LOGIN makes the user enter credentials even if a session exists, and the email only
     * prefills the login hint. The controller's activity must be an Activity for the cast to
     * succeed.
     */
    private static void promptInteractive(IMultipleAccountPublicClientApplication authenticationClient, String email){
        final FormListener listener = AppController.getInstance().getState();

        authenticationClient.acquireToken( new AcquireTokenParameters.Builder()
                .startAuthorizationFromActivity((Activity) AppController.getInstance().getActivity() )
                .withScopes(Arrays.asList(scopes))
                .withLoginHint(email)
                .withPrompt(Prompt.LOGIN)
                .withCallback(new AuthenticationCallback() {
                    @Override
                    public void onError(MsalException exception) {
                        listener.showMessage( exception.getMessage(), MessageType.ERROR );
                    }

                    @Override
                    public void onCancel() {
                        listener.showMessage( "Cancelled Azure", MessageType.ERROR );
                    }

                    @Override
                    public void onSuccess(IAuthenticationResult t) {
                        listener.showMessage("Connecting to Azure...", MessageType.PROGRESS );
                        IAccount account = t.getAccount();
                        account.getUsername();
                        // When the account carries no id token, one silent refresh is tried. If
                        // that also fails, the callback returns without any further message.
                        if( account.getIdToken() == null ){
                            account = refreshAccount(authenticationClient, account);
                            if( account == null ) return;
                        }
                        String token = account.getIdToken();
                        String userId = account.getId();
                        AppController.getInstance().signInWithAzureToken( token, userId);
                    }
                }).build() );
    }

    /**
     * Acts only when idp is "azure" and an azureid is stored. Verification runs on a new thread
     * because it blocks on the network.
     */
    public static void startAzureSilentCheck(){
        if(!"azure".equals(AppController.getSettingsManager().getSetting("idp")) ) return;

        final String azureId = AppController.getSettingsManager().getSetting("azureid");
        if( azureId == null ) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                verifySilentToken(azureId);
            }
        }).start();
    }


    /**
     * An unreachable server returns without logging out. Any other failure ends in logout: an
     * unknown azureid leaves a null account, which makes getIdToken throw, and a missing id token
     * is thrown explicitly.
     */
    public static void verifySilentToken(String azureId){
        if( !HttpDownloader.checkServer( ) ) return;

        try {
            Context ctx = BaseApplication.getInstance().getApplicationContext();
            IMultipleAccountPublicClientApplication auth = PublicClientApplication.createMultipleAccountPublicClientApplication(
                    ctx,
                    configResId);

            IAccount acct = auth.getAccount(azureId);

            IAccount account = acquireSilent(auth, acct);
            String idToken = account.getIdToken();
            if( idToken == null ){
                throw new Exception("Failed to acquire silent IdToken");
            }
        } catch (Exception ex){
            ex.getMessage();
            AppController.getInstance().logout();
        }

    }


    /**
     * Only client creation and the start of the interactive request happen on the new thread.
     * Creation failures are shown as error messages, while later results arrive through the
     * callbacks in promptInteractive.
     */
    public static void startInteractiveLogin(final String email){

        final FormListener listener = AppController.getInstance().getState();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    Context ctx = BaseApplication.getInstance().getApplicationContext();
                    IMultipleAccountPublicClientApplication auth = PublicClientApplication.createMultipleAccountPublicClientApplication(
                            ctx,
                            configResId);

                    acquireInteractive(auth, email);

                } catch (Exception ex){
                    listener.showMessage( ex.getMessage(), MessageType.ERROR );
                    ex.getMessage();
                }
            }
        };
        new Thread(run).start();


    }

    /**
     * Removes every cached account from a new client on the caller's thread. Any failure is
     * reported as an error message rather than thrown.
     */
    public static void signOutAzure(){
        if(!"azure".equals(AppController.getSettingsManager().getSetting("idp")) ) return;

        final FormListener listener = AppController.getInstance().getState();

        try {
            Context ctx = BaseApplication.getInstance().getApplicationContext();
            IMultipleAccountPublicClientApplication auth = PublicClientApplication.createMultipleAccountPublicClientApplication(
                    ctx,
                    configResId);
            List<IAccount> accounts = auth.getAccounts();
            for( IAccount account : accounts ){
                auth.removeAccount(account);
            }

        } catch (Exception ex){
            listener.showMessage( ex.getMessage(), MessageType.ERROR );
        }

    }





}
