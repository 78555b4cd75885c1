/**
 * Submits a score entry on a worker thread. The menu is in state 3 while the name and code are
 * checked, then in state 5 while they are stored for the current page and sent. A successful send
 * marks the entry submitted and leads to state 2. A positive result from either step gives state
 * 7, and a negative one gives state 6. The menu is refreshed at the end.
 */
final class MoveThread extends Thread {

    private final Menu menu;

    /**
     * Creates a new instance of MoveThread
     */
    MoveThread(Menu menu) {
        this.menu = menu;
    }

    public final void run() {
        Menu.setState(this.menu, 3);
        int result;
        if ((result = Menu.checkEntry(this.menu, Menu.nameInput(this.menu).toString(), Menu.codeInput(this.menu).toString())) == 0) {
            Menu.setState(this.menu, 5);
            Menu.names(this.menu)[this.menu.page][Menu.entryIndex(this.menu)] = Menu.nameInput(this.menu).toString();
            Menu.codes(this.menu)[this.menu.page][Menu.entryIndex(this.menu)] = Menu.codeInput(this.menu).toString();
            if (((result = Menu.sendScore(this.menu, Menu.entryIndex(this.menu))) == 0)) {
                Menu.submitted(this.menu)[this.menu.page][Menu.entryIndex(this.menu)] = true;
            }
            this.menu.updateTable();
            if (result == 0) {
                Menu.setState(this.menu, 2);
            }
        }
        if (result > 0) {
            Menu.setState(this.menu, 7);
        } else if (result < 0) {
            Menu.setState(this.menu, 6);
        }
        this.menu.refresh();
    }
}
