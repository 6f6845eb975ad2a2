package com.cyteto.keywordstatistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class StatisticUtilsTest
{
  @Test
  public void englishTokensAreStemmedWithoutStopwordsNumbersAndShortWords() throws Exception {
    assertEquals( new HashSet( Arrays.asList( "player", "train", "hour", "mp3" ) ),
        StatisticUtils.getTokens( "The 2004 players trained 3.5 hours on 12-04 with an mp3 player", "en" ) );
  }
  
  @Test
  public void germanTokensLoseExcludeListUmlautStopwordsAndNumbers() throws Exception {
    // The exclude list matches the capitalized "Verfahren" only; the lowercase one is stemmed.
    assertEquals( new HashSet( Arrays.asList( "verfahr", "hau" ) ),
        StatisticUtils.getTokens( "Das Verfahren für die Anwendung über 2004 verfahren Häuser", "de" ) );
    // The German stopwords are not kept once the language changes: "die" is an English word.
    assertEquals( new HashSet( Arrays.asList( "die" ) ), StatisticUtils.getTokens( "die", "en" ) );
  }
}
