package ralravo;

// definition of the class "Cell" which is used in "SparseMatrix"

class Cell {
  /**
   * Row index within its column; each column keeps cells sorted by it.
   */
  int index;
  double value;

  //------------------------------------------------------------------------------
  Cell( int index, double value ) {
    this.index = index;
    this.value = value;
  }
}
