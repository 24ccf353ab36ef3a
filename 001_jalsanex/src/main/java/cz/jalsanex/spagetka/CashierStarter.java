/*
 * Forwards the arguments to CashierApp.main, which launches the JavaFX application.
 */
package cz.jalsanex.spagetka;

public class CashierStarter {
    public static void main(String[] args) {
        CashierApp.main(args);
    }
}
