import ralravo.Ralravo;

// fits a line y = a + b x through a few points, in the least-squares sense, and prints a and b.
// Run after the build:  java -Djava.library.path=target -cp target/classes examples/LineFit.java

public class LineFit {

  public static void main( String[] args ) {
    double[] xs = { 0, 1, 2, 3 };
    double[] ys = { 1, 3, 5.1, 6.9 };

    Ralravo ralravo = new Ralravo();
    ralravo.InitTaucsInterface();

    // one equation per point ("column"), two unknowns a and b ("row"): a*1 + b*x = y
    int id = ralravo.CreateMatrix( xs.length, 2 );
    for ( int i=0; i<xs.length; i++ ) {
      ralravo.SetMatrixEntry( id, i, 0, 1 );
      ralravo.SetMatrixEntry( id, i, 1, xs[i] );
    }

    double[] ab = new double[2];
    ralravo.FactorATA( id );
    ralravo.SolveATA( id, ys, ab );
    ralravo.ReleaseMatrix( id );

    ralravo.DeinitTaucsInterface();

    System.out.printf( "a = %.2f%nb = %.2f%n", ab[0], ab[1] );
  }
}
