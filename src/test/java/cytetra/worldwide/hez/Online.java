package cytetra.worldwide.hez;

import org.junit.After;

/** An online test: the user's app signed in from its home screen, and Bob signed in beside it. */
abstract class Online {

    MainActivity home;
    Opponent bob;

    void signIn(String name) throws Exception {
        home = Driver.signIn(name);
        bob = new Opponent(home, "Bob-" + name);
    }

    @After
    public void tearDown() throws Exception {
        Driver.closeHomeScreens();
        Constants.mGoogleApiClient.disconnect();
        bob.client.disconnect();
    }
}
