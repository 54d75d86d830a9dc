/*
 * Pairs two int values that the constructor sets together.
 */
package MyClasses;

public class twoDigists {
    public int v1 = 0;
    public int v2 = 0;

    public twoDigists(int _v1, int _v2)
    {
        this.v1 = _v1;
        this.v2 = _v2;
    }
}
