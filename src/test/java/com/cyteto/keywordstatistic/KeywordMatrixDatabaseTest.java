/*
 * Tests run against a local MySQL database and check results by querying its tables directly.
 * Before each test the "en" and "de" statistics are deleted and three junit- keyword rows are
 * inserted; after it those keyword rows are removed. The tests drive KeywordMatrixFactory's learn,
 * setAllAmount and dbReset, MatrixPool's matrix suggestions and Feature lookup. The update and
 * count helpers share one connection, which is opened per test and closed after it.
 */
package com.cyteto.keywordstatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the local database that db/setup.sh makes. It clears the "en" and "de" statistics.
 */
public class KeywordMatrixDatabaseTest
{
  private static final String DB_URL = "jdbc:mysql://localhost/keywordStat";
  private static final String DB_USER = "keyword_user";
  private static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";
  /**
   * Opened in clearStatistics and closed in removeKeywords, so it is only usable between the two.
   */
  private Connection _con;
  
  @Before
  public void clearStatistics() throws Exception {
    _con = DriverManager.getConnection( DB_URL, DB_USER, DB_PASSWORD );
    // found rows refer to feature ids (see the join in the first test), so they are deleted before
    // the feature rows they point at.
    update( "DELETE FROM found WHERE language IN ('en', 'de')" );
    update( "DELETE FROM feature WHERE language IN ('en', 'de')" );
    update( "DELETE FROM keyword WHERE name LIKE 'junit-%'" );
    // "junit-sport" exists in both languages so dbReset can be shown to touch only one;
    // "junit-unknown" is never inserted.
    update( "INSERT INTO keyword (name, language) VALUES ('junit-sport', 'en'), ('junit-cooking', 'en'), ('junit-sport', 'de')" );
  }
  
  @After
  public void removeKeywords() throws Exception {
    update( "DELETE FROM keyword WHERE name LIKE 'junit-%'" );
    _con.close();
  }
  
  @Test
  public void learnRaisesFeatureKeywordAndPairCounters() throws Exception {
    KeywordMatrixFactory factory = new KeywordMatrixFactory( "en" );
    factory.learn( set( "footbal", "match" ), set( "junit-sport" ) );
    factory.learn( set( "footbal" ), set( "junit-sport" ) );
    // Two learns for junit-sport give 2; "footbal" is in both feature sets (2), "match" only in
    // the first (1), and each pair counter follows its feature.
    assertEquals( 2, count( "SELECT counter FROM keyword WHERE name='junit-sport' AND language='en'" ) );
    assertEquals( 2, count( "SELECT counter FROM feature WHERE name='footbal'" ) );
    assertEquals( 1, count( "SELECT counter FROM feature WHERE name='match'" ) );
    assertEquals( 2, count( "SELECT found.counter FROM found, feature WHERE feature.id=found.feature AND feature.name='footbal'" ) );
    assertEquals( 1, count( "SELECT found.counter FROM found, feature WHERE feature.id=found.feature AND feature.name='match'" ) );
  }
  
  @Test
  public void learnWritesNoPairForKeywordWithoutRow() throws Exception {
    new KeywordMatrixFactory( "en" ).learn( set( "footbal" ), set( "junit-sport", "junit-unknown" ) );
    // Only junit-sport has a keyword row, so the pair total is 1 although two keywords were
    // passed.
    assertEquals( 1, count( "SELECT SUM(counter) FROM found WHERE language='en'" ) );
  }
  
  @Test
  public void setAllAmountStoresTheTotalOfItsLanguage() throws Exception {
    new KeywordMatrixFactory( "en" ).setAllAmount( 6 );
    new KeywordMatrixFactory( "de" ).setAllAmount( 4 );
    // Each language keeps its total under its own name in the value table, so the second call does
    // not overwrite the first.
    assertEquals( 6, count( "SELECT value FROM `value` WHERE name='ALL_ENGLISH_INFOBITS'" ) );
    assertEquals( 4, count( "SELECT value FROM `value` WHERE name='ALL_GERMAN_INFOBITS'" ) );
  }
  
  @Test
  public void dbResetClearsOnlyItsLanguage() throws Exception {
    KeywordMatrixFactory english = new KeywordMatrixFactory( "en" );
    english.learn( set( "footbal" ), set( "junit-sport" ) );
    new KeywordMatrixFactory( "de" ).learn( set( "fussbal" ), set( "junit-sport" ) );
    english.dbReset();
    // 0 rather than -1 means the keyword row survives the reset with its counter zeroed.
    assertEquals( 0, count( "SELECT counter FROM keyword WHERE name='junit-sport' AND language='en'" ) );
    assertEquals( 0, count( "SELECT COUNT(*) FROM feature WHERE language='en'" ) );
    assertEquals( 0, count( "SELECT COUNT(*) FROM found WHERE language='en'" ) );
    assertEquals( 1, count( "SELECT counter FROM keyword WHERE name='junit-sport' AND language='de'" ) );
    assertEquals( 1, count( "SELECT COUNT(*) FROM found WHERE language='de'" ) );
    // The same factory counts the keyword from 0 again.
    english.learn( set( "footbal" ), set( "junit-sport" ) );
    assertEquals( 1, count( "SELECT counter FROM keyword WHERE name='junit-sport' AND language='en'" ) );
  }
  
  @Test
  public void suggestsTheKeywordWhoseFeaturesTheTextHas() throws Exception {
    learnTrainingFile();
    KeywordMatrix matrix = new MatrixPool( DB_URL, DB_USER, DB_PASSWORD ).getMatrix( "en" );
    // Six documents are far below the default thresholds, so both are set to 0 here; the next test
    // shows the defaults yield an empty list.
    matrix.setMinKeyordCounter( 0 );
    matrix.setMinFoundCounter( 0 );
    assertEquals( Arrays.asList( "junit-sport" ), matrix.getPossibleKeywords( "A football match in a full stadium" ) );
  }
  
  @Test
  public void defaultThresholdsSuggestNothingForFewDocuments() throws Exception {
    learnTrainingFile();
    assertEquals( Collections.emptyList(),
        new MatrixPool( DB_URL, DB_USER, DB_PASSWORD ).getMatrix( "en" ).getPossibleKeywords( "A football match in a full stadium" ) );
  }
  
  @Test
  public void getFeatureReturnsTheStoredFeatureOrNull() throws Exception {
    KeywordMatrixFactory factory = new KeywordMatrixFactory( "en" );
    factory.learn( set( "footbal" ), set( "junit-sport" ) );
    factory.learn( set( "footbal" ), set( "junit-sport" ) );
    Feature feature = Feature.getFeature( "footbal" );
    assertEquals( "footbal", feature.getName() );
    // Two learns of the same feature raise its stored counter to 2; a name never learned gives
    // null.
    assertEquals( Integer.valueOf( 2 ), feature.getCounter() );
    assertNull( Feature.getFeature( "never-learned" ) );
  }
  
  private void learnTrainingFile() throws Exception {
    // Three lines per keyword, so each keyword's features are kept apart by topic.
    String[][] lines = {
      { "junit-sport", "The football team won the match in the stadium" },
      { "junit-sport", "The football players trained for the next match" },
      { "junit-sport", "Football fans filled the stadium for the final" },
      { "junit-cooking", "The chef cooked pasta with garlic in the kitchen" },
      { "junit-cooking", "A chef roasted vegetables and cooked a soup" },
      { "junit-cooking", "The kitchen smelled of garlic while the chef cooked rice" } };
    KeywordMatrixFactory factory = new KeywordMatrixFactory( "en" );
    for ( int i = 0; i < lines.length; i++ ) {
      factory.learn( StatisticUtils.getTokens( lines[i][1], "en" ), set( lines[i][0] ) );
    }
    // The total equals the number of learned lines, 6.
    factory.setAllAmount( lines.length );
  }
  
  /**
   * Duplicate values collapse, so set("a", "a") holds one element.
   */
  private static Set set( String... values ) {
    return new HashSet( Arrays.asList( values ) );
  }
  
  private void update( String sql ) throws Exception {
    _con.prepareStatement( sql ).executeUpdate();
  }
  
  /** The first column of the first row, or -1 when there is no row. */
  private int count( String sql ) throws Exception {
    ResultSet rs = _con.prepareStatement( sql ).executeQuery();
    // -1 separates a missing row from a stored 0, as the reset test relies on.
    return rs.next() ? rs.getInt( 1 ) : -1;
  }
}
