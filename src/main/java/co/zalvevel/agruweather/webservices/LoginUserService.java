/*
 * Logs a user in by sending the credentials to the users/login path through CredentialsService.
 */
package co.zalvevel.agruweather.webservices;

public class LoginUserService extends CredentialsService {

    private static final String LOGIN_USER_SERVICE_REQUEST = "users/login";

    /**
     * Adds no methods; it gives login callers their own listener type name.
     */
    public interface LoginUserServiceListener extends CredentialsServiceListener {
    }

    public LoginUserService(String email, String password, LoginUserServiceListener loginUserServiceListener) {
        super(LOGIN_USER_SERVICE_REQUEST, email, password, loginUserServiceListener);
    }
}
