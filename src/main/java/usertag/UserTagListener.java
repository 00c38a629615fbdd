/*
 * Callback that receives a UserTagData result.
 */
package usertag;

public interface UserTagListener {
    void onUserTagData(UserTagData userTagData);
}
