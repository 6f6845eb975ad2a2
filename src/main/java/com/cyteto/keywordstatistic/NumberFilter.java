package com.cyteto.keywordstatistic;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Skips number tokens. StandardTokenizer types a plain "2004" as <ALPHANUM>, so a token counts as
 * a number by its text: it holds no letter, as in "2004", "3.5" or "12-04".
 */
public class NumberFilter extends TokenFilter
{
  public NumberFilter( TokenStream in ) {
    super( in );
  }
  
  public Token next() throws IOException {
    Token token = input.next();
    while ( token != null && !hasLetter( token.termText() ) ) {
      token = input.next();
    }
    return token;
  }
  
  private static boolean hasLetter( String text ) {
    for ( int i = 0; i < text.length(); i++ ) {
      if ( Character.isLetter( text.charAt( i ) ) ) return true;
    }
    return false;
  }
}
