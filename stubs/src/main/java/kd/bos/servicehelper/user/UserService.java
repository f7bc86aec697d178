package kd.bos.servicehelper.user;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class UserService {
    public UserService() {
    }
}
