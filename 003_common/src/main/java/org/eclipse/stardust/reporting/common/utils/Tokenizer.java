/*
 * Splits a string on a regular-expression separator, semicolon by default, and returns tokens by
 * index. Indexes past the last token return an empty string.
 */
package org.eclipse.stardust.reporting.common.utils;

public class Tokenizer {
   String[] tokens;

   public Tokenizer(String string) {
      this(string, ";");
   }

   public Tokenizer(String string, String splitToken) {
      // split treats the separator as a regex, hence the escaped pipe in main. Trailing empty
      // tokens are dropped.
      tokens = string.split(splitToken);
   }

   public int size() {
      return tokens.length;
   }

   public String getToken(int idx) {
      if (size() < idx + 1) {
         return "";
      }
      return tokens[idx];
   }

   public static void main(String[] args) {
      Tokenizer tokenizer = new Tokenizer("abc|def|ghi", "\\|");
      tokenizer.getToken(0);
      tokenizer.getToken(1);
      tokenizer.getToken(2);
      tokenizer.getToken(3);
   }
}
