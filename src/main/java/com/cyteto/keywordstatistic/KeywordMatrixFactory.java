/*
 * Fills the count tables that KeywordMatrix reads, scoped to one language per instance. For each
 * learned document, learn raises the counter of every feature, every keyword, and every keyword
 * and feature pair in the found table. getAmountFoundFeature resolves the pair's ids into two
 * fields that setAmountFoundFeature then uses, so the getter must run just before the setter for
 * the same pair. dbReset clears this language's features and found rows and zeroes its keyword
 * counters; setAllAmount records the total document count. All work goes through one JDBC
 * connection and statements prepared in the constructor.
 */
package com.cyteto.keywordstatistic;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeywordMatrixFactory
{
  
  private static final String ALL_GERMAN_INFOBITS = "ALL_GERMAN_INFOBITS";
  private static final String ALL_ENGLISH_INFOBITS = "ALL_ENGLISH_INFOBITS";
  /**
   * Cache of keyword counters; setKeywordAmount keeps it in step with each write and dbReset
   * empties it.
   */
  private Map _keywordAmounts = new HashMap();
  
  private Connection _con = null;
  private PreparedStatement _psCounterFoundByIDs, _psSetAllAmount, _psResetKeywords, _psResetFeatures, _psResetFounds, _psIdKeyword, _psIdFeature, _psCounterKeyword, _psInsertFeature, _psUpdateFeature, _psUpdateFound, _psSelectFeature, _psUpdateKeywordCounter, _psInsertFound = null;
  /**
   * -1 means the last lookup did not resolve both ids, which makes setAmountFoundFeature do
   * nothing.
   */
  private int _currentKeywordId = -1;
  private int _currentFeatureId = -1;
  private String _language;
  
  /**
   * Connects to a fixed local database. A setup failure is thrown as a RuntimeException with that
   * failure as its cause.
   */
  public KeywordMatrixFactory(String lang ) {
    _language = lang;
    String dbName = "jdbc:mysql://localhost/keywordStat";
    String dbUser = "keyword_user";
    String dbPasswd = "DB_PASSWORD_PLACEHOLDER";
    try {
      Class.forName( "org.gjt.mm.mysql.Driver" );
      _con = DriverManager.getConnection(dbName, dbUser, dbPasswd );
      _psCounterKeyword = _con.prepareStatement( "SELECT counter FROM keyword WHERE name = ? AND language=?" );
      _psInsertFeature = _con.prepareStatement( "INSERT INTO feature (name, counter, language) VALUES (?, 1, ?)" );
      _psUpdateFeature = _con.prepareStatement( "UPDATE feature SET counter =? WHERE id=?" );
      _psSelectFeature = _con.prepareStatement( "SELECT name, id, counter FROM feature WHERE name=? AND language=?" );
      _psUpdateKeywordCounter = _con.prepareStatement( "UPDATE keyword SET counter=? WHERE name=? AND language=?" );
      _psInsertFound = _con.prepareStatement( "INSERT INTO found (keyword, feature, counter, language) VALUES (?, ?, ?, ?)" );
      _psUpdateFound = _con.prepareStatement( "UPDATE found SET counter=? WHERE keyword=? AND feature=?" );
      _psCounterFoundByIDs = _con.prepareStatement( "SELECT counter FROM found WHERE keyword=? AND feature=?" );
      _psIdFeature = _con.prepareStatement( "SELECT id FROM feature WHERE name=? AND language=?" );
      _psIdKeyword = _con.prepareStatement( "SELECT id FROM keyword WHERE name=? AND language=?" );
      _psResetFeatures = _con.prepareStatement( "DELETE FROM feature WHERE language=?" );
      _psResetFounds = _con.prepareStatement( "DELETE FROM found WHERE language=?" );
      _psResetKeywords = _con.prepareStatement( "UPDATE keyword SET counter=0 WHERE language=?" );
      _psSetAllAmount = _con.prepareStatement( "UPDATE value SET value.value=? WHERE value.name=?" );
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Stores the number as text, for example 1000 as "1000", which KeywordMatrix parses back. It
   * only updates an existing value row.
   */
  public void setAllAmount(int all) throws Exception {
    _psSetAllAmount.setString( 1, "" + all );
    if (_language.equals("de")) _psSetAllAmount.setString(2, ALL_GERMAN_INFOBITS );
    else if (_language.equals("en")) {
      System.out.println(_language + all);
      _psSetAllAmount.setString(2, ALL_ENGLISH_INFOBITS);
    }
    _psSetAllAmount.executeUpdate();
  }
  
  /**
   * Features are added before any found rows are written, so their ids exist when pairs are
   * resolved. Example: features {a, b} and keywords {k} raise the counters of a, b and k and of
   * the pairs (k, a) and (k, b) by one each. Each failure is printed and the loops continue.
   */
  public void learn(Set features, Set keywords) {
    Iterator iterFeatures = features.iterator();
    while (iterFeatures.hasNext()) {
      String feature = (String) iterFeatures.next();
      try {
        addFeature(feature);
      } catch (Exception ex) {
        System.out.println("problem !!!"+ex);
        ex.printStackTrace();
      }
    }
    
    Iterator iter = keywords.iterator();
    while (iter.hasNext()) {
      String kw = (String) iter.next();
      try {
        // Keyword rows are only updated, never inserted, so a keyword missing from the table stays
        // missing.
        int amount = getKeywordAmount(kw);
        amount++;
        setKeywordAmount(kw, amount);
      } catch (Exception ex) {
        System.out.println("problem !!!"+ex);
        ex.printStackTrace();
      }
      Iterator iterFeatures1 = features.iterator();
      while (iterFeatures1.hasNext()) {
        String feat = (String) iterFeatures1.next();
        try {
          // This call also sets _currentKeywordId and _currentFeatureId, which the next line
          // depends on.
          int value = getAmountFoundFeature(kw, feat);
          value++;
          setAmountFoundFeature(kw, feat, value);
        } catch (Exception ex) {
          System.out.println("problem !!!"+ex);
          ex.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Keyword rows are zeroed rather than deleted, so their ids remain for later found rows. The
   * cache is cleared so stale counts are not written back.
   */
  public void dbReset() throws Exception {
    _psResetKeywords.setString(1,_language);
    _psResetKeywords.executeUpdate();
    _psResetFeatures.setString(1, _language);
    _psResetFeatures.executeUpdate();
    _psResetFounds.setString(1, _language);
    _psResetFounds.executeUpdate();
    _keywordAmounts.clear();
  }
  
  /**
   * Only counters that were found are cached; a missing keyword returns 0 without caching.
   */
  private int getKeywordAmount(String keyword) throws Exception {
    if (_keywordAmounts.get(keyword) == null) {
      
      _psCounterKeyword.setString( 1, keyword );
      _psCounterKeyword.setString( 2, _language );
      ResultSet dbCount = _psCounterKeyword.executeQuery();
      if( dbCount.next() ) {
        int count = dbCount.getInt( "counter" );
        _keywordAmounts.put( keyword, new Integer( count ) );
        return count;
      } else return 0;
    } else {
      return ( ( Integer ) _keywordAmounts.get( keyword ) ).intValue();
    }
  }
  
  /**
   * Returns the pair's found counter, or 0 when no found row exists yet. In that case both ids are
   * kept so the setter inserts a new row.
   */
  private int getAmountFoundFeature(String keyword, String feature) throws Exception {
    _psIdKeyword.setString( 1, keyword );
    _psIdKeyword.setString( 2, _language );
    ResultSet idSet = _psIdKeyword.executeQuery();
    
    if (idSet.next()) {
      _currentKeywordId = idSet.getInt("id");
      _psIdFeature.setString( 1, feature );
      _psIdFeature.setString( 2, _language );
      idSet =  _psIdFeature.executeQuery();
      if (idSet.next()) {
        _currentFeatureId = idSet.getInt("id");
        _psCounterFoundByIDs.setInt( 1, _currentKeywordId );
        _psCounterFoundByIDs.setInt( 2, _currentFeatureId );
        ResultSet dbCount = _psCounterFoundByIDs.executeQuery();
        if( dbCount.next() ) {
          int count = dbCount.getInt( "counter" );
          return count;
        } else return 0;
      }
    }
    // Reached only when the keyword or feature row is missing; the ids are marked unresolved.
    _currentFeatureId = -1;
    _currentKeywordId = -1;
    return 0;
  }
  
  /**
   * Updates the existing found row for the resolved ids, or inserts one tagged with this language.
   */
  private void setAmountFoundFeature(String keyword, String feature, int value) throws Exception {
    if (_currentFeatureId >= 0 && _currentKeywordId >= 0) {
      _psCounterFoundByIDs.setInt( 1, _currentKeywordId );
      _psCounterFoundByIDs.setInt( 2, _currentFeatureId );
      ResultSet result = _psCounterFoundByIDs.executeQuery();
      if( result.next() ) {
        _psUpdateFound.setInt(1, value);
        _psUpdateFound.setInt(2, _currentKeywordId);
        _psUpdateFound.setInt(3, _currentFeatureId);
        _psUpdateFound.executeUpdate();
      } else {
        _psInsertFound.setInt(1, _currentKeywordId);
        _psInsertFound.setInt(2, _currentFeatureId);
        _psInsertFound.setInt(3, value);
        _psInsertFound.setString(4, _language);
        _psInsertFound.executeUpdate();
      }
    }
  }
  /**
   * The cache is set even when no keyword row matched the update.
   */
  private void setKeywordAmount(String keyword, int value) throws Exception {
    _psUpdateKeywordCounter.setInt(1, value);
    _psUpdateKeywordCounter.setString(2, keyword);
    _psUpdateKeywordCounter.setString(3, _language);
    _psUpdateKeywordCounter.executeUpdate();
    _keywordAmounts.put(keyword, new Integer(value));
  }
  
  /**
   * A new feature is inserted with counter 1 and later sightings increment it. A feature learned
   * from three documents therefore stores 3.
   */
  private void addFeature(String feature) throws Exception {
    _psSelectFeature.setString(1, feature);
    _psSelectFeature.setString(2, _language);
    ResultSet dbFeature = _psSelectFeature.executeQuery();
    // An existing row gets its counter incremented in place; otherwise a new row starts at 1.
    if (dbFeature.next()) {
      int id = dbFeature.getInt("id");
      int c = dbFeature.getInt("counter");
      c++;
      _psUpdateFeature.setInt(1, c);
      _psUpdateFeature.setInt(2,id);
      _psUpdateFeature.executeUpdate();
      
    } else {
      _psInsertFeature.setString(1, feature);
      _psInsertFeature.setString(2, _language);
      _psInsertFeature.executeUpdate();
    }
  }
  
  
  
}
