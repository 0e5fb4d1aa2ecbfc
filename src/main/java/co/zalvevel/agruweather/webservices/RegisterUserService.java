/*
 * Registers a new user by sending the credentials to the users/register path through
 * CredentialsService.
 */
package co.zalvevel.agruweather.webservices;

public class RegisterUserService extends CredentialsService {

    private static final String REGISTER_USER_SERVICE_REQUEST = "users/register";

    /**
     * Adds no methods; it gives register callers their own listener type name.
     */
    public interface RegisterUserServiceListener extends CredentialsServiceListener {
    }

    public RegisterUserService(String email, String password, RegisterUserServiceListener registerUserServiceListener) {
        super(REGISTER_USER_SERVICE_REQUEST, email, password, registerUserServiceListener);
    }
}
