/*
 * Turns text into a set of lowercase, stemmed terms that serve as features. A Lucene chain runs
 * StandardTokenizer, StandardFilter, NumberFilter, an exclude-list StopFilter, lowercasing, a
 * stopword StopFilter, and then a German or Porter stemmer chosen by language. getTokens(String,
 * String) sets the language in a static field, which the Reader overload, getStopWords and
 * getExcludeList all read. That field and the stopword cache are static and shared by every
 * caller.
 */
package com.cyteto.keywordstatistic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.de.GermanStemFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

public class StatisticUtils {
  
  public static final String GERMAN_STOPWORDS = "com/cyteto/keywordstatistic/germanST.txt";
  public static final String ENGLISH_STOPWORDS = "com/cyteto/keywordstatistic/EnglishStopWords.txt";
  /**
   * Cached stopwords, together with the language they were loaded for.
   */
  private static Set _stopWords = null;
  private static String _stopWordsLanguage = null;
  private static Set excludeList;
  private static String _language;
  
  /**
   * Returns the given text tokenized using the StandardTokenizer and stemmed
   * for the given language. Numbers, stopwords and the built-in exclude list
   * are removed.
   *
   * @param text the text to tokenize
   * @param language the language code ("de" or "en")
   * @return the set of tokens longer than two characters
   * @throws Exception
   */
  public static Set getTokens(String text, String language ) throws Exception  {
    
    _language = language;
    
    Reader in = new StringReader( text );
    
    return getTokens( in );
  }
  
  /**
   * Relies on _language having been set by an earlier call to the two-argument overload.
   */
  public static Set getTokens( Reader in ) throws Exception  {
    
    Set result = new HashSet();
    
    Set stopWords = getStopWords();
    
    StandardTokenizer stdt = new StandardTokenizer( in );
    StandardFilter stdf = new StandardFilter( stdt );
    NumberFilter nf = new NumberFilter( stdf );
    // Applied before lowercasing and matched exactly, so "Bereich" is dropped while "bereich"
    // passes on to the stopword filter.
    StopFilter swf = new StopFilter( nf, getExcludeList() );
    LowerCaseFilter lcf = new LowerCaseFilter( swf );
    // Stopwords are compared after lowercasing, so the file entries match only in lowercase.
    StopFilter sf = new StopFilter( lcf, stopWords );
    
    
    TokenFilter tokenFilter = null;
    // Stemming runs last, so stems are built from lowercase tokens that are not stopwords.
    if (_language.equals("de")) tokenFilter = new GermanStemFilter(sf);
    else if (_language.equals("en")) tokenFilter = new PorterStemFilter(sf);
    
    Token token = tokenFilter.next();
    while( token != null ) {
      // Only terms longer than two characters are kept: "auto" stays, "an" is dropped. Duplicates
      // collapse in the set.
      if ( token.termText().length() > 2 )
      result.add( token.termText() );
      
      token = tokenFilter.next();
    }
    return result;
  }
  
  
  /**
   * Loads the stopwords for the current language from the German or English
   * stopword file. One stopword per line.
   *
   * @return the stopword list
   */
  public static Set getStopWords() {
    // Reloads when nothing is cached yet or the language differs from the one the cache was loaded
    // for.
    if ( _stopWords == null || !Objects.equals( _language, _stopWordsLanguage ) ) {
      _stopWords = new HashSet();
      // Set before reading, so a failed read still leaves the partial set cached for this
      // language.
      _stopWordsLanguage = _language;
      try {
        
        InputStream source = null;
        if (_language.equals("de")) source = Thread.currentThread().getContextClassLoader().getResourceAsStream( GERMAN_STOPWORDS );
        else if (_language.equals("en")) source = Thread.currentThread().getContextClassLoader().getResourceAsStream( ENGLISH_STOPWORDS );
        BufferedReader buffy = new BufferedReader( new InputStreamReader(source) );
        
        String line = buffy.readLine();
        
        while( line != null ) {
          _stopWords.add( line.trim() );
          line = buffy.readLine();
        }
        buffy.close();
        
        
      } catch ( IOException e ) {
        System.out.println( "Could not read stopword file \"" + GERMAN_STOPWORDS + "\"!" );
        
      }
    }
    return _stopWords;
  }
  
  
  /**
   * Rebuilt on every call. Languages other than "de" get an empty set.
   */
  private static Set getExcludeList() {
    
    excludeList = new HashSet();
    if (_language.equals("de")) {
      excludeList.add( "Anordnung" );
      excludeList.add( "Anwendung" );
      excludeList.add( "Arbeiten" );
      excludeList.add( "Aspekt" );
      excludeList.add( "Baumaßnahme" );
      excludeList.add( "Beeinflussung" );
      excludeList.add( "Begriff" );
      excludeList.add( "Bereich" );
      excludeList.add( "Besonderheit" );
      excludeList.add( "Bild" );
      excludeList.add( "Darstellung" );
      excludeList.add( "Durchführung" );
      excludeList.add( "Einrichtung" );
      excludeList.add( "Einsatz" );
      excludeList.add( "Ermittlung" );
      excludeList.add( "Firma" );
      excludeList.add( "Gerät" );
      excludeList.add( "Größe" );
      excludeList.add( "Grundlage" );
      excludeList.add( "Kombination" );
      excludeList.add( "Konsequenz" );
      excludeList.add( "Konstruktion" );
      excludeList.add( "Kurzbeschreibung" );
      excludeList.add( "Maßnahme" );
      excludeList.add( "Methode" );
      excludeList.add( "Reduzierung" );
      excludeList.add( "Regel" );
      excludeList.add( "Stein" );
      excludeList.add( "Stoff" );
      excludeList.add( "System" );
      excludeList.add( "Tabelle" );
      excludeList.add( "Übersicht" );
      excludeList.add( "Variante" );
      excludeList.add( "Veränderung" );
      excludeList.add( "Verfahren" );
      excludeList.add( "Verhinderung" );
      excludeList.add( "Vermeidung" );
      excludeList.add( "Verwendung" );
      excludeList.add( "Vorgang" );
      excludeList.add( "Zeitraum" );
      excludeList.add( "Zusammenhang" );
      excludeList.add( "Zweck" );
    }
    return excludeList;
  }
}
