/*
 * Game kinds with an int code. CardGameByValue maps a code back, for example 1 to HEZ2, and
 * returns null for an unmatched code.
 */
package cytetra.worldwide.hez.enumeration;

public enum CardGame {
    RONDA(0), HEZ2(1), L3I9I(2);


    private int value;

    private CardGame(int value) {
        this.value = value;
    }

  public static CardGame CardGameByValue(int value){
      CardGame result = null;
      for(CardGame c : CardGame.values()){
          if(c.value == value){
              result = c;
              break;
          }
      }
      return result;
  }
}
