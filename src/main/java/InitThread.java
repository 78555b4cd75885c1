/**
 * Background load of the menu: fetches scores, builds the table, then sets state 2 and repaints.
 */
final class InitThread
    extends Thread
{
  private final Menu menu;

  /** Creates a new instance of InitThread
   */
  
  InitThread(Menu menu) { this.menu = menu; }



  public final void run()
  {
    Menu.fetchScores(menu);
    menu.updateTable();
    Menu.setState(menu, 2);
    menu.refresh();
  }
}
