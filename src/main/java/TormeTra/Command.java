package TormeTra;

/**
 * Třída podporující vykonaní příkazu v daný čas<br/>
 * <br/>
 */
public class Command {

    /**
     * Proměnná určující čas, kdy má být příkaz proveden.
     */
    protected double mTime;
    /**
     * Proměnná zachycující (ne)vykoání dané akce.
     */
    protected boolean mExecuted = false;

    /**
     * Konstruktor, který nastavuje čas na 0.<br/>
     */
    public Command() {
        // Time 0 makes the command due at any non-negative simulation time.
        mTime = 0;
    }
    /**
     * Konstruktor, který nastavuje čas.<br/>
     * @param time čas, kdy se daný příkaz provede
     */
    public Command(double time) {
        mTime = time;
    }

    /**
     * Metoda check nastaví příkaz jako provedený, pokud čas daného příkazu nepřekročil simulační čas.<br/>
     * Návratová hodnota je buď true - nastavení na provedeno, nebo false - žádná změna proměnné<br/>
     * @param simTime kontrola simulačního času
     * @return bool hodnotu buď true, nebo false podle podmínky mTime &lt;= simTime
     */
    protected boolean check(double simTime) {
        // Equal times count as reached. check records mExecuted, while isFinished applies the same
        // test without changing state.
        if (simTime >= mTime) {
            mExecuted = true;
            return true;
        }
        return false;
    }

    protected boolean isFinished(double simTime) {
        return (simTime >= mTime);
    }

    /**
     * Metoda execute provádí daný příkaz nad objektem AnimItem.
     * @param simTime simulační čas
     * @param item objekt AnimItem
     */
    protected void execute(double simTime, AnimItem item) {
    }

    /**
     * Metoda execute provádí daný příkaz.<br/>
     * @param simTime simulační čas
     * @param animator třída Animator
     */
    protected void execute(double simTime, Animator animator) {
    }

    /**
     * Metoda setTime nastaví čas, kdy má být daný příkaz vykonán.
     * @param time zadaný čas
     */
    public void setTime(double time){
        this.mTime = time;
    }
}
