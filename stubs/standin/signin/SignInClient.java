// Stand-in for a publisher's sign-in server, which can't be had here. It knows no accounts and
// refuses every user name and password with a message, as the server would. Nothing here grants
// access; only test code may subclass it to accept a sign-in.
package standin.signin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.altero.pugpigbolt.util.IRunnableWith2;

import java.util.Map;

public class SignInClient {

    /**
     * Answers later on the main thread with (the user's fields, null) on success or
     * (null, message) on refusal.
     */
    public void signIn(String userName, String password, IRunnableWith2<Map<String, String>, String> onAnswer) {
        String message = TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) ?
                "Enter your user name and password" :
                "Sign-in failed: the user name or password is not recognised";
        new Handler(Looper.getMainLooper()).post(() -> onAnswer.run(null, message));
    }
}
