package qualetec.android.app;

/** Main menu (menu type 7): the same plain screen as menu type 3. */
public class MainMenuTypeSeven extends MainMenuTypeThree {
}
