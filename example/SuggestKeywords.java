import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.cyteto.keywordstatistic.Feature;
import com.cyteto.keywordstatistic.KeywordMatrix;
import com.cyteto.keywordstatistic.KeywordMatrixFactory;
import com.cyteto.keywordstatistic.MatrixPool;
import com.cyteto.keywordstatistic.StatisticUtils;

/**
 * Example caller of the library. Usage: SuggestKeywords LANGUAGE TRAINING_FILE TEXT
 * Each line of the training file holds keywords (comma-separated), a tab and a text. The keywords
 * must already be rows of the keyword table (see the README). The language's statistics are reset,
 * every line is learned, the total is set, and the keywords suggested for TEXT are printed, with
 * the counter stored for each of TEXT's features.
 */
public class SuggestKeywords
{
  public static void main( String[] args ) throws Exception {
    String lang = args[0];
    KeywordMatrixFactory factory = new KeywordMatrixFactory( lang );
    factory.dbReset();
    int documents = 0;
    try ( BufferedReader in = new BufferedReader( new FileReader( args[1], java.nio.charset.StandardCharsets.UTF_8 ) ) ) {
      for ( String line = in.readLine(); line != null; line = in.readLine() ) {
        String[] parts = line.split( "\t", 2 );
        if ( parts.length < 2 ) continue;
        Set<String> keywords = new HashSet<>( Arrays.asList( parts[0].trim().split( "\\s*,\\s*" ) ) );
        factory.learn( StatisticUtils.getTokens( parts[1], lang ), keywords );
        documents++;
      }
    }
    factory.setAllAmount( documents );
    
    MatrixPool pool = new MatrixPool( "jdbc:mysql://localhost/keywordStat", "keyword_user", "DB_PASSWORD_PLACEHOLDER" );
    KeywordMatrix matrix = pool.getMatrix( lang );
    // The default thresholds need far more documents than a small training file holds.
    matrix.setMinKeyordCounter( 0 );
    matrix.setMinFoundCounter( 0 );
    System.out.println( "learned " + documents + " documents" );
    System.out.println( "suggested keywords: " + matrix.getPossibleKeywords( args[2] ) );
    for ( Object name : StatisticUtils.getTokens( args[2], lang ) ) {
      Feature feature = Feature.getFeature( (String) name );
      System.out.println( "feature " + name + ": " + ( feature == null ? "none stored" : "counter " + feature.getCounter() ) );
    }
  }
}
